/*
 * Mutable latitude and longitude pair, held by AppContext through setCoordinate.
 */
package cn.calvebex.application;

public class Coordinate {
    public double latitude;
    public double longitude;
}
