package com.fenrilin.common.ws;

import com.fenrilin.common.CommonUtils;
import com.fenrilin.fault.FaultInfo;
import com.fenrilin.fault.SecurityFaultInfo;
import com.fenrilin.fault.ServiceFaultInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for creating web-service fault information POJOs from
 * {@link Throwable} exceptions.
 */
public class FaultInfoFactory {

    private static final Logger log = LoggerFactory.getLogger(FaultInfoFactory.class);

    private FaultInfoFactory() {
    }

    /**
     * Create service fault information POJO from a throwable exception.
     * 
     * @param errorMajor of the fault.
     * @param errorMinor of the fault.
     * @param e the exception.
     * @return the created service fault information POJO.
     */
    public static ServiceFaultInfo createServiceFaultInfo(int errorMajor, int errorMinor, Throwable e) {
        // The top-level message comes from the exception itself, while only its causes go into the
        // nested fault chain.
        ServiceFaultInfo info = new ServiceFaultInfo()
                .withMessage(e.getMessage())
                .withErrorMajor(errorMajor)
                .withErrorMinor(errorMinor)
                .withCause(createCauseFaultInfo(e));
        return info;
    }

    /**
     * Create security fault information POJO from a throwable exception.
     *
     * @param errorMajor of the fault.
     * @param errorMinor of the fault.
     * @param e the exception.
     * @return the created security fault information POJO.
     */
    public static SecurityFaultInfo createSecurityFaultInfo(int errorMajor, int errorMinor, Throwable e) {
        SecurityFaultInfo info = new SecurityFaultInfo()
                .withMessage(e.getMessage())
                .withErrorMajor(errorMajor)
                .withErrorMinor(errorMinor)
                .withCause(createCauseFaultInfo(e));
        return info;
    }

    /**
     * Recurses once per cause, returning null at the end of the chain; the depth equals the number
     * of causes CommonUtils.getCause yields.
     */
    private static FaultInfo createCauseFaultInfo(Throwable e) {
        Throwable cause = CommonUtils.getCause(e);
        // A null here ends the nested chain, so a fault with no cause carries a null cause rather
        // than an empty one.
        if (cause == null) {
            return null;
        }
        return new FaultInfo()
                .withMessage(cause.getMessage())
                .withCause(createCauseFaultInfo(cause));
    }

}
