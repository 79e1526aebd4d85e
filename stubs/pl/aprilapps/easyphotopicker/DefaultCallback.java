// Stand-in for EasyImage (pl.aprilapps.easyphotopicker): not served by any registry here; the callback base the app extends.
// Error and cancel do nothing unless overridden; onImagePicked is left to the caller.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
