package vchat.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat: its id, name and members.
 */
public class GroupChatInfo<T extends GroupChatMember> {

    public long groupId;
    public String name;
    public List<T> members = new ArrayList<>();

    /** The member with this IM id, or null. */
    public T findMemberByRyId(String ryId) {
        if (ryId == null || members == null) {
            return null;
        }
        for (T member : members) {
            if (ryId.equals(member.ryId)) {
                return member;
            }
        }
        return null;
    }
}
