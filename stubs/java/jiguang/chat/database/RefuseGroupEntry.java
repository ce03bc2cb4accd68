// Stand-in for the JChat module's RefuseGroupEntry table model (not published as a package).
package jiguang.chat.database;

public class RefuseGroupEntry {
}
