/*
 * Thin wrapper over a Dozer Mapper that maps a single object into a new instance of a class or
 * into an existing destination, and maps a list element by element into a new ArrayList.
 */
package com.fenrilin.common.dozer;

import java.util.ArrayList;
import java.util.List;

import org.dozer.Mapper;
import org.dozer.MappingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DozerHelper {
    private static final Logger log = LoggerFactory.getLogger(DozerHelper.class);

    private Mapper mapper;

    public DozerHelper(Mapper mapper) {
        this.mapper = mapper;
    }

    public <T> T map(Object source, Class<T> destinationClass)
        throws MappingException
    {
        return mapper.map(source, destinationClass);
    }

    public <T> T map(Object source, T destination)
        throws MappingException
    {
        mapper.map(source, destination);
        // Returns the same destination instance passed in, now filled by the mapper.
        return destination;
    }

    public <S, D> List<D> map(List<S> source, Class<D> destType)
        throws MappingException
    {
        // The result keeps source order, and an empty source gives an empty list; a null source
        // throws NullPointerException in the loop.
        List<D> dest = new ArrayList<D>();
        for (S element : source) {
            dest.add(mapper.map(element, destType));
        }

        return dest;
    }
}
