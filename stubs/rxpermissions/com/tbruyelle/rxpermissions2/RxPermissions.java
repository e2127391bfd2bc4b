/*
 * Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2), which no registry reached
 * here serves. requestEach asks Android for the permissions that are not granted yet, through a
 * headless fragment, and emits one Permission per name, in order, once all are answered. The
 * fragment work runs on the main thread, whichever thread asks.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    /** Usable as a field initializer: the activity is only used when permissions are asked. */
    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            List<Permission> all = new ArrayList<Permission>();
            for (String p : permissions) {
                all.add(new Permission(p, true));
            }
            return Observable.fromIterable(all);
        }

        final ReplaySubject<Permission> subject = ReplaySubject.create();
        final String[] toAsk = missing.toArray(new String[0]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = activity.getSupportFragmentManager();
                RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
                if (fragment == null) {
                    fragment = new RequestFragment();
                    fm.beginTransaction().add(fragment, TAG).commitNow();
                }
                fragment.subject = subject;
                fragment.asked = permissions;
                fragment.requestPermissions(toAsk, 42);
            }
        });
        return subject;
    }

    public static class RequestFragment extends Fragment {
        ReplaySubject<Permission> subject;
        String[] asked;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            for (String p : asked) {
                boolean granted = ContextCompat.checkSelfPermission(getActivity(), p) == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equals(p)) {
                        granted = results[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                subject.onNext(new Permission(p, granted));
            }
            subject.onComplete();
        }
    }
}
