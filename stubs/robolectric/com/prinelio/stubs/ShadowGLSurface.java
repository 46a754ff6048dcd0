// A plain stand-in for the GL surface (no EGL): runs the Renderer on the view's GL thread.
package com.prinelio.stubs;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric gives a GLSurfaceView no surface, so its GL thread only runs queued events. This
 * stand-in hands the Renderer the calls a surface would bring, as events on that same thread:
 * onSurfaceCreated and onSurfaceChanged once the view is attached and resumed (again after a
 * pause that drops the EGL context), and onDrawFrame on each render request.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurface extends org.robolectric.shadows.ShadowGLSurfaceView {

    // Queued GL events not yet run, each with the GL thread it waits on
    private static final Map<Runnable, Thread> pending = new ConcurrentHashMap<>();

    @RealObject private GLSurfaceView view;
    private boolean attached;
    private boolean resumed;
    private boolean contextAlive;
    private GLSurfaceView.Renderer renderer;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        reflector(GLSurfaceViewReflector.class, view).setRenderer(renderer);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
                createSurface();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
                contextAlive = false;
            }
        });
    }

    @Implementation
    @Override
    protected void onResume() {
        resumed = true;
        createSurface();
    }

    @Implementation
    @Override
    protected void onPause() {
        resumed = false;
        if (!view.getPreserveEGLContextOnPause()) contextAlive = false;
    }

    @Implementation
    protected void requestRender() {
        if (!contextAlive || !resumed) return;
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onDrawFrame(null);
            }
        });
    }

    @Implementation
    protected void queueEvent(final Runnable r) {
        Runnable event = new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    pending.remove(this);
                }
            }
        };
        Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
        if (glThread != null) pending.put(event, glThread);
        reflector(GLSurfaceViewReflector.class, view).queueEvent(event);
    }

    private void createSurface() {
        if (!attached || !resumed || contextAlive) return;
        contextAlive = true;
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
                renderer.onDrawFrame(null);
            }
        });
    }

    /**
     * Runs the GL threads and the main looper (tasks due now) in turn until neither has work
     * left, or until a GL event has not run for 5 s. Call it on the main thread.
     */
    public static void idle() {
        while (waitForGlThreads()) {
            if (pending.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) return;
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean waitForGlThreads() {
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            boolean waiting = false;
            for (Map.Entry<Runnable, Thread> e : pending.entrySet()) {
                if (e.getValue().isAlive()) waiting = true;
                else pending.remove(e.getKey());
            }
            if (!waiting) return true;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void setRenderer(GLSurfaceView.Renderer renderer);

        @Direct
        void queueEvent(Runnable r);
    }
}
