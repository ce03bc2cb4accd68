// Stand-in for the JChat module's FriendEntry table model (not published as a package).
package jiguang.chat.database;

public class FriendEntry {
}
