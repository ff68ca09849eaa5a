// Stand-in for Hyphenate EaseUI's EaseConstant: the chat type the app hands to a chat.
package com.hyphenate.easeui;

public interface EaseConstant {
    int CHATTYPE_SINGLE = 1;
}
