/*
 * Thin wrappers over support FragmentManager transactions. Each method commits with commit(), so
 * each change takes effect asynchronously, and committing after the activity has saved its state
 * throws IllegalStateException.
 */
package com.belvenor.jqgamesdk.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {

    // 加入返回栈，返回时弹出
    public static void addFragment(FragmentManager manager, Fragment fragment, @IdRes int containerId) {
        // With no back-stack name, a back press reverses only this add.
        manager.beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
    }

    public static void show(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().show(fragment).commit();
    }

    public static void hide(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().hide(fragment).commit();
    }

    // 同一容器中只显示这一个，其余隐藏
    public static void showFragment(FragmentManager manager, Fragment fragment, @IdRes int containerId) {
        // Every fragment the manager holds is hidden, whatever container it sits in, and this
        // transaction is not put on the back stack. A fragment that is already added is shown
        // again with its state kept; a new one is added once to containerId.
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment added : manager.getFragments()) {
            if (added != fragment) transaction.hide(added);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment);
        }
        transaction.commit();
    }
}
