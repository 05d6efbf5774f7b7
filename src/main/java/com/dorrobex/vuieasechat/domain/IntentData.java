/*
 * A plain mutable holder for call and conference parameters: conference ID and password, a type
 * string, an extension, two sets of avatar and background settings, the local username, creator
 * details, the invitee and the member list. Every field starts at the Java default, null or false,
 * and changes only through its setter. No validation or copying takes place.
 */
package com.dorrobex.vuieasechat.domain;

import java.util.List;

public class IntentData {
    private String type;
    private String conferenceID;
    private String conferencePwd;
    private String extension;
    private String avatar;
    private String bg;
    private boolean isPic;

    /**
     * The _in fields mirror avatar, bg and isPic but are stored apart from them, with their own
     * getters and setters.
     */
    private String avatar_in;
    private String bg_in;
    private boolean isPic_in;
    /**
     * isComingCall is a separate flag from type, and nothing here keeps the two consistent.
     */
    private boolean isComingCall;


    private String username;
    /**
     * isCreator is kept apart from creater, and neither setter updates the other.
     */
    private boolean isCreator;
    private String creater;
    /**
     * setMemberList stores the given list reference and the getter returns it as is, so a change
     * made by any holder shows through every other holder.
     */
    private List<String> memberList;
    private String mCreaterNickname;
    private String mInvitee;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConferenceID() {
        return conferenceID;
    }

    public void setConferenceID(String conferenceID) {
        this.conferenceID = conferenceID;
    }

    public String getConferencePwd() {
        return conferencePwd;
    }

    public void setConferencePwd(String conferencePwd) {
        this.conferencePwd = conferencePwd;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    /**
     * isPic and setPic follow JavaBean boolean naming, so the property is read as pic rather than
     * isPic.
     */
    public boolean isPic() {
        return isPic;
    }

    public void setPic(boolean pic) {
        isPic = pic;
    }



    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public void setCreator(boolean creator) {
        isCreator = creator;
    }

    public List<String> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<String> memberList) {
        this.memberList = memberList;
    }

    public String getAvatar_in() {
        return avatar_in;
    }

    public void setAvatar_in(String avatar_in) {
        this.avatar_in = avatar_in;
    }

    public String getBg_in() {
        return bg_in;
    }

    public void setBg_in(String bg_in) {
        this.bg_in = bg_in;
    }

    public boolean isPic_in() {
        return isPic_in;
    }

    public void setPic_in(boolean pic_in) {
        isPic_in = pic_in;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isComingCall() {
        return isComingCall;
    }

    public void setComingCall(boolean comingCall) {
        isComingCall = comingCall;
    }

    public void setCreaterNickname(String createrNickname) {
        mCreaterNickname = createrNickname;
    }

    public String getCreaterNickname() {
        return mCreaterNickname;
    }

    public void setInvitee(String invitee) {
        mInvitee = invitee;
    }

    public String getInvitee() {
        return mInvitee;
    }
}
