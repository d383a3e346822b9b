/*
 * Converts a target direction into a screen pixel position for a camera overlay. Each constructor
 * takes the camera's horizontal and vertical view angles plus a width and height, taken from the
 * display or from a view, and derives pixels per degree. getPositionFor offsets the target from
 * the screen centre by the angle difference times that scale, then rotates the point around the
 * centre.
 */
package eu.jalvirix.hiengage.vfd.ar;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.View;

public  class Placer {
	  public float camera_horiz_angle; 
	  public float camera_vert_angle;
	  private static final String TAG = "Placer";
    /**
     * Pixels per degree of view; for example, 1080 pixels over a 60 degree angle gives 18.
     */
    public float pixelPerDegHorizontal;
	public float pixelPerDegVertival;

    Point screenCenter;

	  /**
	   * Requires a non-null camera; its reported view angles and the display size set the scale.
	   */
	  public Placer(Activity activity, Camera mCamera){

          if (mCamera == null) {
              throw new IllegalStateException(" camera must be not null and initilalized");
          }
          Camera.Parameters p = mCamera.getParameters();
          init(activity, p.getHorizontalViewAngle(), p.getVerticalViewAngle());

    }

    public Placer(Activity activity, Camera mCamera, float _camera_horiz_angle, float _camera_vert_angle){
        init(activity, _camera_horiz_angle, _camera_vert_angle);
    }

    public Placer(View view, Camera mCamera){
        this(view,mCamera.getParameters().getHorizontalViewAngle(),mCamera.getParameters().getVerticalViewAngle());
    }

    /**
     * Uses the view's current size, so the view must already be laid out. A zero size gives zero
     * pixels per degree and places every target at (0,0).
     */
    public Placer(View view, float _camera_horiz_angle, float _camera_vert_angle){
        init(view.getWidth(),view.getHeight(),_camera_horiz_angle,_camera_vert_angle);
    }

    private void init(Activity activity, float _camera_horiz_angle, float _camera_vert_angle){
          if (activity == null) {
              throw new IllegalStateException(" Null Actifity, WTF?!");
          }
          Display display = activity.getWindowManager().getDefaultDisplay();
          Point size = new Point();
          display.getSize(size);
          int screen_width = size.x;
          int screen_height = size.y;

          init(screen_width, screen_height, _camera_horiz_angle, _camera_vert_angle);
    }

    /**
     * The view angles must be non-zero, because float division by zero yields infinity.
     */
    private void init(int screen_width, int screen_height, float _camera_horiz_angle, float _camera_vert_angle){
        camera_horiz_angle = _camera_horiz_angle;
        camera_vert_angle = _camera_vert_angle;

        screenCenter= new Point(screen_width/2, screen_height/2);

        pixelPerDegHorizontal = screen_width / this.camera_horiz_angle;
        pixelPerDegVertival = screen_height / this.camera_vert_angle;
    }

    public void release() {
    }

    void h() {
    }

    /**
     * sensorAngle[0] and [1] are compared with targetAngle[0] and [1] to get the position, and
     * sensorAngle[2] sets the rotation around the screen centre.
     */
    public Point getPositionFor(float[] sensorAngle, float[] targetAngle){
        float actual_X_Angle = sensorAngle[0];
        float actual_Y_Angle = sensorAngle[1];
        float actual_Z_angle = sensorAngle[2];

        float horizDegObjectOrientation = targetAngle[0];
        float vertDegObjectOrientation = targetAngle[1];

        // The difference is folded into -180..180 so that targets are placed on the nearer side.
        // For example, heading 350 and target 10 give 340, which folds to -20; at 18 px/deg, x
        // becomes centre + 360.
        float relative_angle = (actual_X_Angle - horizDegObjectOrientation);

        if (relative_angle > 180){
            relative_angle = ((relative_angle - 360) % 360);
        }

        if (relative_angle < -180){
            relative_angle = ((360 + relative_angle) % 360);
        }

        float relative_angle_y = actual_Y_Angle - vertDegObjectOrientation;

        relative_angle %= 360;

        float translation_x = relative_angle * pixelPerDegHorizontal;
        float translation_y = relative_angle_y * pixelPerDegVertival;

        // A positive horizontal difference moves the point left of centre; because screen y grows
        // downward, a positive vertical difference moves it up.
        Point translated = new Point((int)(screenCenter.x - translation_x),(int)(screenCenter.y - translation_y));

        //ROTATION

        Point trnslatedAndRotated = rotate(translated,-actual_Z_angle, screenCenter.x,screenCenter.y);

        return trnslatedAndRotated;
    }

    /**
     * Rotates the point around the pivot using Matrix and truncates the result to integer pixels.
     */
    private static Point rotate(Point myPoint, float degrees, int pivot_x, int pivot_y){
        Matrix transform = new Matrix();
        transform.setRotate(degrees,pivot_x,pivot_y);
        float[] pts = new float[]{myPoint.x, myPoint.y};
        transform.mapPoints(pts);
        Point newPoint = new Point((int)pts[0],(int)pts[1]);
        return newPoint;
    }

}
