/*
 * Holds an int ID, a name and two doubles X and Y, set only by the four-argument constructor.
 */
package fenteza.transport.app.model;

public class Place {
    private int ID;
    private String Name;
    private double X;
    private double Y;

    public Place() {
    }

    public Place(int ID, String name, double X, double Y) {
        this.ID = ID;
        this.Name = name;
        this.X = X;
        this.Y = Y;
    }
}
