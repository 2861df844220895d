/*
 * Callbacks for a remote fire's TCP exchange: either a reply type with its packet, or an error
 * type.
 */
package com.alnolor.listener;

import com.alnolor.util.TcpPacket;

public interface RemoteFireListener {
    void ReplyRemoteFireListener(int TCP_REPLY_TYPE, TcpPacket packet);

    void ErrorRemoteFireListener(int TCP_ERROR_TYPE);
}
