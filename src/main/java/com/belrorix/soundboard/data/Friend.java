/*
 * Mutable holder for a friend's Facebook id, full name and soundboard id, filled through setters.
 * Equality and hashing depend on the Facebook id alone.
 */
package com.belrorix.soundboard.data;

public class Friend {
    protected String facebookId;
    protected String fullName;
    protected String soundBoardId;
    
    public String getFacebookId() {
        return facebookId;
    }
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
    public String getFullName() {
        return fullName;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public String getSoundBoardId() {
        return soundBoardId;
    }
    public void setSoundBoardId(String soundBoardId) {
        this.soundBoardId = soundBoardId;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        // Names and soundboard ids are ignored, so two friends with Facebook id "42" but different
        // names are equal, and two friends with null ids are equal too; a hash set keeps only one
        // of them.
        if (facebookId != null ? !facebookId.equals(friend.facebookId) : friend.facebookId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return facebookId != null ? facebookId.hashCode() : 0;
    }
}
