/*
 * Unpacks a flat float array into named fields for position, scale, three rotation angles and
 * alpha, and formats them as text.
 */
package com.prinelio.map;

/* View state decomposed to simple terms: position, scale, rotation and alpha.
 */
public class ViewState {
    public float x ;
    public float y;
    public float z;
    public float scale;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;
    public float alpha;

    /**
     * Reads the first eight values in order: x, y, z, scale, rotation X, Y, Z, then alpha. A
     * shorter array throws ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public ViewState( float[] s) {
        int i = 0;
        this.x = s[i++];
        this.y = s[i++];
        this.z = s[i++];
        this.scale = s[i++];
        this.rotateAngleX = s[i++];
        this.rotateAngleY = s[i++];
        this.rotateAngleZ = s[i++];
        this.alpha = s[i++];
    }

    @Override
    public String toString() {
        return "ViewState{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                ", scale=" + scale +
                ", rotateAngleX=" + rotateAngleX +
                ", rotateAngleY=" + rotateAngleY +
                ", rotateAngleZ=" + rotateAngleZ +
                ", alpha=" + alpha +
                '}';
    }
}
