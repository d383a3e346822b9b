/*
 * Shows a SlicePanoramaFragment panorama and places points of interest over it, building a Placer
 * once the fragment reports its measures. Once the Placer exists, orientation changes scroll the
 * panorama to the first angle. The switch button opens ArVisualProto.
 */
package eu.jalvirix.hiengage.vfd.ar;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.ar.panorama.SlicePanoramaFragment;

public class ArImageScrollBK extends ArVisualProtoAbstract{

	Placer placer;
	View btn;
	SlicePanoramaFragment slicingPanorama;
	
	@Override
	void onCreate(final View rootView) {
				
		slicingPanorama = new SlicePanoramaFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.ar_slicer_placeholder, slicingPanorama).commit();
		
		ViewTreeObserver vto = rootView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() { 
			    // Runs once, so the measures callback is attached only after the first layout.
			    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
			    
			    slicingPanorama.setOnMeasuresComplete(new SlicePanoramaFragment.OnMeasuresComplete() {					
					@Override
					public void ready() {
					    float image_w = slicingPanorama.picWidth;					   
					    // Here the span comes from picWidth: a 1080-wide root over a 2160-wide
					    // picture gives 1080*360/2160 = 180 degrees.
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
				Intent i = new Intent(ArImageScrollBK.this, ArVisualProto.class);
				// With CLEAR_TOP, an ArVisualProto already in the task is brought forward and the
				// activities above it are closed; this activity never calls finish itself.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				startActivity(i);
				
			}
		});

	}


	@Override
	float getHorizontalViewAngle() {
		// This needs placer, which exists only after the panorama's ready callback.
		return placer.camera_horiz_angle;
	}
	
	@Override
	void setViewPosition(View view, float poiAngle, final float[] angles) {
		Point trnslatedAndRotated = placer.getPositionFor(angles, new float[]{poiAngle,0});
		view.setTranslationX(trnslatedAndRotated.x);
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


}
