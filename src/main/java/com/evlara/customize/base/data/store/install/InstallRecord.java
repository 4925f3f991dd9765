package com.evlara.customize.base.data.store.install;

/**
 * An app the user was sent to install by a campaign click. Two records are equal when they name
 * the same package and campaign.
 */
public class InstallRecord {
    private String pkgName;
    private String title;
    private String id;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InstallRecord)) {
            return false;
        }
        InstallRecord other = (InstallRecord) o;
        return String.valueOf(pkgName).equals(String.valueOf(other.pkgName))
                && String.valueOf(id).equals(String.valueOf(other.id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(pkgName).hashCode() * 31 + String.valueOf(id).hashCode();
    }
}
