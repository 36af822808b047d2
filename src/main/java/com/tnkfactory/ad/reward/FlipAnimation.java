/*
 * A view animation that turns the view about the Y axis from fromDegrees to toDegrees around a
 * pivot, while scaling it by mode. Mode 1 grows from startScale to 1, mode 2 shrinks from 1 to
 * startScale, mode 3 shrinks to startScale at the midpoint and grows back, and any other mode
 * keeps scale 1. initialize must run before applyTransformation, since it resolves the pivot and
 * creates the Camera.
 */
package com.tnkfactory.ad.reward;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified angles
 * while scaling it according to the given mode.
 */
class FlipAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;
    private float pivotX;
    private float pivotY;
    private Camera camera;
    private float startScale;
    private int mode;
    
    public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float startScale, int mode) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.startScale = startScale;
        this.mode = mode;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        
        // The pivot is taken as a fraction of the parent size; for example, 0.5 in an 800 px wide
        // parent gives 400 px.
        this.pivotX = resolveSize(RELATIVE_TO_PARENT, this.pivotX, width, parentWidth);
        this.pivotY = resolveSize(RELATIVE_TO_PARENT, this.pivotY, height, parentHeight);
        
        this.camera = new Camera();
    }

    private float computeScale(float interpolatedTime) {
    	float scaleFrom;
    	switch(mode) {
    	case 1: // resize large
    		scaleFrom = startScale + (1 - startScale) *interpolatedTime;
    		break;
    	case 2:
    		scaleFrom =  1- (1 - startScale)*interpolatedTime;
    		break;
    	case 3: 
    		// With startScale 0.5: time 0.25 doubles to 0.5 and gives 0.75, time 0.5 gives 0.5,
    		// and time 0.75 gives 0.5 + 0.5 × 0.5 = 0.75.
    		if(interpolatedTime > 0.5) {
    			scaleFrom = startScale + (1 - startScale) *(interpolatedTime - 0.5f)*2;   	
    	 	} else {
    	 		interpolatedTime*= 2;
    	 		scaleFrom =  1 - (1 - startScale)*interpolatedTime;
    		}	
    		break;
    	default: 
    		scaleFrom = 1;
    		break;
    	}
    	
		return scaleFrom;
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float fromDegrees = this.fromDegrees;
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = this.pivotX;
        final float centerY = this.pivotY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // The camera rotates about the origin, so shifting by the pivot before and back after
        // makes the turn happen around the pivot.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        
        matrix.preScale( computeScale(interpolatedTime) , computeScale(interpolatedTime), centerX, centerY);
    }
}
