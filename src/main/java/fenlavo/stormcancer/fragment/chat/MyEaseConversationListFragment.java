package fenlavo.stormcancer.fragment.chat;

import com.hyphenate.easeui.ui.EaseConversationListFragment;

/**
 * 会话列表界面
 */
public class MyEaseConversationListFragment extends EaseConversationListFragment {
}
