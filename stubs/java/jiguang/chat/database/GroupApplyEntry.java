// Stand-in for the JChat module's GroupApplyEntry table model (not published as a package).
package jiguang.chat.database;

public class GroupApplyEntry {
}
