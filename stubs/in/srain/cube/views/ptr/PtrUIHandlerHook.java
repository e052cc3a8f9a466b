// Stand-in for android-Ultra-Pull-To-Refresh (an AAR): a task run before the refresh completes; resume() lets it finish.
package in.srain.cube.views.ptr;

public abstract class PtrUIHandlerHook implements Runnable {
    private Runnable resumeAction;

    public void takeOver(Runnable resumeAction) {
        this.resumeAction = resumeAction;
        run();
    }

    public void resume() {
        if (resumeAction != null) {
            Runnable action = resumeAction;
            resumeAction = null;
            action.run();
        }
    }

    public void setResumeAction(Runnable resumeAction) {
        this.resumeAction = resumeAction;
    }
}
