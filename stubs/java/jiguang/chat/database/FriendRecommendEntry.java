// Stand-in for the JChat module's FriendRecommendEntry table model (not published as a package).
package jiguang.chat.database;

public class FriendRecommendEntry {
}
