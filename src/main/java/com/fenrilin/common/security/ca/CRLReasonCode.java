/*
 * Lists the reasons a certificate can be revoked in a CRL; each constant stores a string value
 * equal to its own name, and fromValue turns such a string back into the constant.
 */
package com.fenrilin.common.security.ca;

import com.fenrilin.common.type.enums.StringEnum;

public enum CRLReasonCode implements StringEnum
{
    AA_COMPROMISE("AA_COMPROMISE"), 
    AFFILIATION_CHANGED("AFFILIATION_CHANGED"), 
    CA_COMPROMISE("CA_COMPROMISE"), 
    CERTIFICATE_HOLD("CERTIFICATE_HOLD"), 
    CESSATION_OF_OPERATION("CESSATION_OF_OPERATION"), 
    KEY_COMPROMISE("KEY_COMPROMISE"), 
    PRIVILEDGE_WITHDRAWN("PRIVILEDGE_WITHDRAWN"), 
    REMOVE_FROM_CRL("REMOVE_FROM_CRL"), 
    SUPERSEDED("SUPERSEDED"), 
    UNSPECIFIED("UNSPECIFIED");
    
    private final String value;
    
    private CRLReasonCode(String value)
    {
        this.value = value;
    }
    
    @Override
    public String getName()
    {
        return name();
    }
    
    @Override
    public int getOrdinal()
    {
        return ordinal();
    }

    @Override
    public String getValue()
    {
        return this.value;
    }
    
    public static CRLReasonCode fromValue(String value) 
    {
        CRLReasonCode[] items = CRLReasonCode.values();
        
        for (CRLReasonCode item : items) 
        {
            // Matching is exact and case-sensitive: "KEY_COMPROMISE" finds KEY_COMPROMISE,
            // "key_compromise" does not, and a null value throws NullPointerException here.
            if (value.equals(item.getValue())) {
                return item;
            }
        }
        
        // Reached only after every constant has failed to match.
        throw new IllegalArgumentException("No item with value: " + value + " defined in enum: " + CRLReasonCode.class.getSimpleName());
    }

}
