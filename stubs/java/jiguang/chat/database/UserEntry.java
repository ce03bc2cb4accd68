// Stand-in for the JChat module's UserEntry table model (not published as a package).
package jiguang.chat.database;

public class UserEntry {
}
