/*
 * Turns a message item's question and answer into a History row stamped with the current time, and
 * inserts it through the app's database helper.
 */
package com.example.lwyread.util;

import android.content.Context;

import com.example.lwyread.Global;
import com.example.lwyread.db.History;
import com.example.lwyread.fragment.MessageFragment;

import java.util.Date;

public class SaveDBUtil {

    /**
     * 把已打开的翻译回答存为一条历史记录
     */
    public static void save(Context context, MessageFragment.MessageItem item) {
        History history = new History();
        history.setQstType(item.getQstType());
        history.setSource(item.getQstCon());
        history.setTarget(item.getAswCon());
        history.setAswType(item.getAswType());
        // The keyword takes the answer text, the same value as the target.
        history.setKeyword(item.getAswCon());
        history.setDate(new Date());
        Global.getDbHelper(context).getHistoryDao().insert(history);
    }
}
