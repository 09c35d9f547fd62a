/*
 * Holds one date as a display string, a database-formatted string and an is-today flag, with value
 * equality over all three fields.
 */
package app.player

class PortalDate(
    val humanDate: String,
    val mysqlDate: String,
    val isToday: Int
) {

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31, so dates that are equal by equals always produce
        // the same hash.
        return (this.humanDate.hashCode() * 31 + this.mysqlDate.hashCode()) * 31 + this.isToday
    }

    override fun toString(): String {
        return "PortalDate(f_human=" + this.humanDate + ", f_mysql=" + this.mysqlDate + ", is_today=" + this.isToday + ')'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // The exact class check means a subclass instance never equals a PortalDate.
        return javaClass === (other?.javaClass) && this.humanDate == (other as PortalDate).humanDate && this.mysqlDate == other.mysqlDate && this.isToday == other.isToday
    }
}
