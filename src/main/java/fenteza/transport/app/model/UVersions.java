/*
 * Plain holder that pairs a long LASTUPDATE value with a description string, set and read only
 * through its getters and setters, with no validation.
 */
package fenteza.transport.app.model;

public class UVersions {
    public long getLASTUPDATE() {
        return LASTUPDATE;
    }

    public void setLASTUPDATE(long LASTUPDATE) {
        this.LASTUPDATE = LASTUPDATE;
    }

    private long LASTUPDATE;

    public String getDescr() {
        return Descr;
    }

    public void setDescr(String descr) {
        Descr = descr;
    }


    private String Descr;
}
