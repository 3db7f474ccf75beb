/*
 * Holds two flags about ESAVL stats, whether an update is needed and whether one has completed,
 * exposed through plain getters and setters.
 */
package fenteza.transport.app.events;

/**
 * Class use for Updating the ESAVL stats
 * Object
 */
public class EsavlUpdateEvents {

    /**
     * Both flags default to false until a setter is called.
     */
    private boolean needsUpdate;
    private boolean isCompleted;

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate (boolean needsUpdate){
        this.needsUpdate = needsUpdate;
    }

    public boolean isCompleted(){
        return isCompleted;
    }

    public void setIsCompleted(boolean isCompleted){
        this.isCompleted = isCompleted;
    }
}
