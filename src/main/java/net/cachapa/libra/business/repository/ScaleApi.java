package net.cachapa.libra.business.repository;

import java.util.List;

import net.cachapa.libra.business.entity.Value;

/**
 * Representation of a web API providing weight stats,
 * and its login state.
 */
public interface ScaleApi {
    static final int WITHINGS = 0;

    boolean isLoggedIn();

    /**
     * Declares a bare Exception, so callers must handle any failure of the fetch.
     */
    List<Value> getNewValues() throws Exception;

    List<Value> getAllValues() throws Exception;
}
