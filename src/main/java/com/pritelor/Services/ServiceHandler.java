package com.pritelor.Services;

/**
 * TwitterService passes a null errorObject on success and the exception on failure.
 */
public abstract class ServiceHandler {
    /**
     * In the case of success, the first parameter will contains the returned value.
     */
    abstract public void done(Object obj, Object errorObject);

}
