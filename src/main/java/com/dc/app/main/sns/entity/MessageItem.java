/*
 * Builds a message-list entry from a stored MessageData row, a JSON string or a server
 * Response.MessageInfo. Each constructor copies text, topic, type, category, user, comment, time
 * and id into public fields. It then maps the category to an icon and a label resource: SYSTEM and
 * CONTRARY get their own pair, and every other value gets the dynamic pair. The key and category
 * strings are constants shared by the three paths.
 */
package com.dc.app.main.sns.entity;

import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.app.main.sns.dao.db.table.MessageData;
import com.dc.heijian.m.main.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {


    public String topicId;
    public String messageType;

    public String category;
    public String userId;
    public String commentId;

    public String msg;
    public String time;
    public boolean isRead;
    public String id;

    public int drawableId;
    public int typeId;

    private final String titleKey = "title";
    private final String paramKey = "param";

    private final String topicIdKey = "topicId";
    private final  String messageTypeKey = "messageType";
    private final String categoryKey = "category";
    private final String userIdKey = "userId";
    private final String commentIdKey = "commentId";
    private final String createdTimeKey = "created_time";
    private final String idKey = "id";

    private final String systemType = "SYSTEM";
    private final String contraryType = "CONTRARY";
    private final String dynamicType = "DYNAMIC";

    /**
     * A null category falls to the dynamic branch because equals is called on the constants, so
     * the resource ids are always set on this path.
     */
    private void applyData(MessageData data) {
        msg = data.title;
        topicId = data.topicId;
        messageType = data.messageType;

        category = data.category;

        if(systemType.equals(category)) {
            drawableId = R.drawable.msg_system;
            typeId = R.string.msg_system;
        } else if(contraryType.equals(category)) {
            drawableId = R.drawable.msg_contray;
            typeId = R.string.msg_contray;
        } else
        {
            drawableId = R.drawable.msg_dynamic;
            typeId = R.string.msg_dynamic;
        }

        userId = data.user_id;
        commentId = data.commentId;

        time = data.createdTime;
        isRead = data.isRead;
        id = data.id;

    }


    //titleKey , paramKey{topicId?, messageType?, category?, userId?, commentId? , created_time?, id?}
    private void parseJson(String json) {


        // Only keys that are present are copied, so absent ones stay null, and isRead stays false
        // because JSON never sets it. drawableId and typeId stay 0 unless param carries a
        // category.
        try {
            JSONObject obj = new JSONObject(json);
            if(obj.has(titleKey)) {
               msg = obj.getString(titleKey);
            }

            if(obj.has(paramKey)) {
                // param is read with getString and parsed again, so it may be a nested object or a
                // string holding JSON text; org.json turns a nested object into its JSON text.
                JSONObject param =  new JSONObject(obj.getString(paramKey));
                if(param.has(topicIdKey)) {
                    topicId = param.getString(topicIdKey);
                }
                if(param.has(messageTypeKey)) {
                    messageType = param.getString(messageTypeKey);
                }

                if(param.has(categoryKey)) {
                    category = param.getString(categoryKey);
                    if(systemType.equals(category)) {
                        drawableId = R.drawable.msg_system;
                        typeId = R.string.msg_system;
                    } else if(contraryType.equals(category)) {
                        drawableId = R.drawable.msg_contray;
                        typeId = R.string.msg_contray;
                    } else
                    {
                        drawableId = R.drawable.msg_dynamic;
                        typeId = R.string.msg_dynamic;
                    }
                }

                if(param.has(userIdKey)) {
                    userId = param.getString(userIdKey);
                }

                if(param.has(commentIdKey)) {
                    commentId = param.getString(commentIdKey);
                }

                if(param.has(createdTimeKey)) {
                    time = param.getString(createdTimeKey);
                }

                if(param.has(idKey)) {
                    id = param.getString(idKey);
                }
            }

        } catch (JSONException e) {
            // A parse error stops at the failing key: fields filled before it keep their values,
            // the rest stay at their defaults, and the constructor still returns normally.
            e.printStackTrace();
        }

    }

    public MessageItem(MessageData data) {

        applyData(data);

    }

    public MessageItem(String json) {
        parseJson(json);
    }


    /**
     * Unlike applyData, this path never sets isRead, so items built from a server response start
     * unread.
     */
    private void applyMessageInfo(Response.MessageInfo data) {
        msg = data.message;
        topicId = data.topicId;
        messageType = data.messageType;

        category = data.category;

        if(systemType.equals(category)) {
            drawableId = R.drawable.msg_system;
            typeId = R.string.msg_system;
        } else if(contraryType.equals(category)) {
            drawableId = R.drawable.msg_contray;
            typeId = R.string.msg_contray;
        } else
        {
            drawableId = R.drawable.msg_dynamic;
            typeId = R.string.msg_dynamic;
        }

        userId = data.userId;
        commentId = data.commentId;

        time = data.createdTime;
        id = data.id;

    }

    public MessageItem(Response.MessageInfo data) {
        applyMessageInfo(data);
    }


}
