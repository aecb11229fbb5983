/*
 * Decides how a launch proceeds, with no screen of its own. If QQConnectManager reports no
 * connection it starts PlayerService, starts QQ Music and then connects to it. If a connection
 * exists it opens QQMusicMainActivity directly. In both cases it finishes itself from onCreate, so
 * it does not stay in the back stack.
 */
package com.dc.app.vt.qqmusic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dc.app.vt.qqmusic.connect.QQConnectManager;
import com.dc.app.vt.qqmusic.player.PlayerService;

public class AgencyActivity extends Activity {
    private final String PLAYER_TAG="PlayerServiceTag";
    private  final String TAG = "AgencyActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(PLAYER_TAG, "AgencyActivity onCreate");
        if(!QQConnectManager.getInstance().isConnect) {
            //启动播放服务
            startService(new Intent(AgencyActivity.this,PlayerService.class));
            //启动QQ音乐
            QQConnectManager.getInstance().startQQMusic(this);
            //连接QQ音乐
            QQConnectManager.getInstance().connectQQ(this);
        }else{
            startActivity(new Intent(AgencyActivity.this,QQMusicMainActivity.class));
        }

        finish();

    }
}
