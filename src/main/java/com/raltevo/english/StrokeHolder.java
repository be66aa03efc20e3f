package com.raltevo.english;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Pairs a Paint with a Path so one drawn stroke keeps its own style; both are null until set.
 */
public class StrokeHolder{

    private Paint paint;

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    private Path path;

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }
}
