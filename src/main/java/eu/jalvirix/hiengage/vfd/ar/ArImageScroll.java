/*
 * Shows a scrolling panorama in place of a camera preview and positions points of interest over
 * it. NewSlicePanoramaFragment is placed in the layout, and once it reports its slice measures a
 * Placer is built; until then onOrientationChangedIsTimeToUpdateView returns false. After that,
 * each orientation change scrolls the panorama to the first angle.
 */
package eu.jalvirix.hiengage.vfd.ar;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.ar.panorama.NewSlicePanoramaFragment;
import eu.jalvirix.hiengage.vfd.utils.camera.CameraUtils;

public class ArImageScroll extends ArVisualProtoAbstract{

	Placer placer;
	View btn;
	NewSlicePanoramaFragment slicingPanorama;
	
	@Override
	void onCreate(final View rootView) {
				
		slicingPanorama = new NewSlicePanoramaFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.ar_slicer_placeholder, slicingPanorama).commit();
		
		ViewTreeObserver vto = rootView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() { 
			    // The listener removes itself at once, so it runs for the first layout only.
			    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 			    
			    slicingPanorama.setOnMeasuresComplete(new NewSlicePanoramaFragment.OnMeasuresComplete() {					
					@Override
					public void ready(Point sliceSize, int nSlices) {
					    float image_w = sliceSize.x*nSlices;					   
					    // This is the number of degrees of panorama visible across the screen: a
					    // width of 1080 with 8 slices 540 wide gives 1080*360/4320 = 90.
					    float alpha = rootView.getWidth()*360f/image_w;
					    placer = new Placer(rootView, alpha,alpha);
						
					}
				});
			    
			    
			} 
		}); 
		
		
		btn = findViewById(R.id.ar_switch_view);		
		btn.setBackgroundResource(R.drawable.cat_view);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ArImageScroll.this, ArVisualProto.class);
				finish();
				startActivity(i);
				
			}
		});
		
		// Without a back camera, the switch to the camera view is hidden.
		if(!CameraUtils.hasBackCamera(this)){
			btn.setVisibility(View.GONE);
		}

	}


	@Override
	float getHorizontalViewAngle() {
		// placer is null until the panorama reports its measures, so this needs ready to have run.
		return placer.camera_horiz_angle;
	}
	
	@Override
	void setViewPosition(View view, float poiAngle, final float[] angles) {
		Point trnslatedAndRotated = placer.getPositionFor(angles, new float[]{poiAngle,0});
		view.setTranslationX(trnslatedAndRotated.x);
		// The vertical position ignores the angles: a screen center y of 960 puts every view at
		// 640.
		view.setTranslationY(placer.screenCenter.y/1.5f);
		
	}

	@Override
	boolean onOrientationChangedIsTimeToUpdateView(float[] angles) {
		boolean result = false;
		if(placer!=null){
			if(slicingPanorama!=null)
			slicingPanorama.scrolToAngle(angles[0]);
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


}
