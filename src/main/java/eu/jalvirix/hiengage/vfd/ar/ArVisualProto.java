/*
 * Shows the back-camera preview on a SurfaceView and places points of interest over it. When the
 * surface is created, the camera is opened, the preview started and a Placer built from the
 * camera; when the surface is destroyed, both are released and cleared. Views get both x and y
 * from the Placer, and the switch button opens the panorama view instead.
 */
package eu.jalvirix.hiengage.vfd.ar;

import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import eu.jalvirix.hiengage.vfd.R;

public class ArVisualProto extends ArVisualProtoAbstract {
	Placer placer;
	Camera mCamera;
	View btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	void onCreate(final View rootView) {
		btn = findViewById(R.id.ar_switch_view);		
		btn.setBackgroundResource(R.drawable.ist_show);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ArVisualProto.this, ArImageScroll.class);
				// This activity finishes before the panorama one starts, so the two views do not
				// stack.
				finish();
				startActivity(i);
				
			}
		});
		initSurfaceAndCamera();

	}


	@Override
	float getHorizontalViewAngle() {
		return placer.camera_horiz_angle;
	}
	
	@Override
	void setViewPosition(View view, float poiAngle, final float[] angles) {
		Point trnslatedAndRotated = placer.getPositionFor(angles, new float[]{poiAngle,0});
		view.setTranslationX(trnslatedAndRotated.x);
		view.setTranslationY(trnslatedAndRotated.y);
	}

	@Override
	boolean onOrientationChangedIsTimeToUpdateView(float[] angles) {
		// Returns true only while a surface holds an open camera and its Placer.
		return placer!=null;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		
	}

	private void initSurfaceAndCamera() {
		
		final SurfaceView mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);
	    final SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
	    // Install a SurfaceHolder.Callback so we get notified when the
	    // underlying surface is created and destroyed.
	    mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

	      private boolean mPreviewRunning=false;

	      @Override
	      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	      }

	      @Override
	      public void surfaceCreated(SurfaceHolder holder) {
	      	
	        try {
						// Any failure opening the camera or attaching the surface ends the
						// activity, and the return leaves placer null.
						mCamera = Camera.open();
						mCamera.setPreviewDisplay(holder);
					} catch (Exception e) {
						e.printStackTrace();
						finish();
						return;
					}
	        mCamera.startPreview();
	        mPreviewRunning = true;
					
	        
	       	placer = new Placer(ArVisualProto.this, mCamera);
	      }

	      @Override
	      public void surfaceDestroyed(SurfaceHolder holder) {
	        try {
	          if (mCamera!=null) {
	        	  
	        	  // The preview is stopped and the callback cleared before release. Nulling both
	        	  // fields makes a repeated destroy do nothing and stops view updates until the
	        	  // next surfaceCreated.
	        	  mCamera.stopPreview();
	        	  mCamera.setPreviewCallback(null);
	        	  mCamera.release();
	        	  mCamera = null;
	        	  placer.release();
	        	  placer = null;	        	  
	          }
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
	      }

	    });
	}
	
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
	}
	

}
