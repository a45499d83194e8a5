/*
 * Rejects every token, since isTokenCheck always returns false.
 */
package com.draredor.view.service;

public class OpenAPIServiceImpl implements OpenAPIService {

    @Override
    public boolean isTokenCheck(String token) {
        return false;
    }
}
