/*
 * Keeps the logo path from MngLogoDao in a static cache, and both methods run under one lock.
 */
package com.draredor.view.service;

import com.draredor.view.dao.MngLogoDao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogoServiceImpl implements LogoService {

    @Autowired
    MngLogoDao mngLogoDao;

    /**
     * Static, so every instance shares the cached path; null means it must be reloaded.
     */
    private static String logoPath = null;

    private static final Object LOGO_LOCK = new Object();

    @Override
    public void setLogoPath(String path) {
        synchronized (LOGO_LOCK) {
            // Clearing the cache before writing makes the next getLogoPath read the new path from
            // the DAO.
            logoPath = null;
            mngLogoDao.setPath(path);
        }
    }

    @Override
    public String getLogoPath() {
        synchronized (LOGO_LOCK) {
            if(logoPath == null) logoPath = mngLogoDao.getPath();
            return logoPath;
        }
    }
}
