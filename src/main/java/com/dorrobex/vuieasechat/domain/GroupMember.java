package com.dorrobex.vuieasechat.domain;

/**
 * A group member as the group details grid shows it: nickname and avatar path.
 */
public class GroupMember {

    private String nick;
    private String avatar;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public GroupMember(String nick, String avatar) {
        this.nick = nick;
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
