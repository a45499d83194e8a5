/*
 * Contract for checking an API token.
 */
package com.draredor.view.service;

public interface OpenAPIService {
    public abstract boolean isTokenCheck(String token);
}
