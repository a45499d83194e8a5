/*
 * Contract for storing the logo path and reading it back.
 */
package com.draredor.view.service;

public interface LogoService {
    public void setLogoPath(String path);
    public String getLogoPath();
}
