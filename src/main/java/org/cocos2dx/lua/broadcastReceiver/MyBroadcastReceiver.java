/*
 * Reads the integer "level" extra from each received broadcast and passes it as a string to a
 * registered listener, also printing it to standard output.
 */
package org.cocos2dx.lua.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBroadcastReceiver extends BroadcastReceiver {


    public MyListener myListener;


    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing "level" extra becomes 0.
        int level = intent.getIntExtra("level", 0);

        // setMyListener must run before the first broadcast; otherwise this throws
        // NullPointerException.
        myListener.onListener(level + "");

        System.out.println("电量为：" + level + "%");
    }


    public interface MyListener {

        /**
         * Receives the level as decimal text, e.g. 57 becomes "57".
         */
        void onListener(String level);
    }


    public void setMyListener(MyListener myListener) {

        this.myListener = myListener;
    }
}
