/*
 * Contract for resolving a User from a user id and a password.
 */
package com.draredor.view.service;

import com.draredor.view.domain.User;

public interface LoginService {
    public abstract User authenticate(String userId, String password);
}
