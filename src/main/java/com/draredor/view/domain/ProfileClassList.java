/*
 * Holds an array of ProfileClass entries, stored and returned as given without copying.
 */
package com.draredor.view.domain;

public class ProfileClassList {
    private ProfileClass[] profileClass;

    public ProfileClass[] getProfileClass() {
        return profileClass;
    }

    public void setProfileClass(ProfileClass[] profileClass) {
        this.profileClass = profileClass;
    }
}
