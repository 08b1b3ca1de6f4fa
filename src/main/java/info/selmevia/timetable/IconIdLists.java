/*
 * Builds lists of icon ids: one list of recently used ids parsed from a saved preference string,
 * and four fixed groups filled from hard-coded id sequences. Every id passes through addIdIfValid.
 * That method drops repeats within a list and ids that resolve to no icon resource, and it drops
 * ids of 500 or more unless includeHighIds is set. The recent list is rebuilt whenever reloadIds
 * is asked to. The fixed groups are built on the first call that leaves firstGroupIds non-empty
 * and are kept after that. All lists are public static state shared across the process.
 */
package info.selmevia.timetable;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds only static state and methods, so nothing here needs an instance.
 */
public class IconIdLists
{
    /**
     * Rebuilt in saved order on each reloadIds(context, true) call, and left as is when useRecent
     * is false.
     */
    public static ArrayList<Integer> recentIds = new ArrayList<>();
    /**
     * Its size is the only check for whether the fixed groups were built, even though it is the
     * last group filled.
     */
    public static ArrayList<Integer> firstGroupIds = new ArrayList<>();
    /**
     * Filled through type 2 in addIdIfValid.
     */
    public static ArrayList<Integer> secondGroupIds = new ArrayList<>();
    /**
     * Filled through type 3.
     */
    public static ArrayList<Integer> thirdGroupIds = new ArrayList<>();
    /**
     * Filled through type 4, and through any other type outside 0 to 3.
     */
    public static ArrayList<Integer> fourthGroupIds = new ArrayList<>();

    /**
     * Read only while ids are added, so changing it affects later additions only. Ids already kept
     * stay, and ids of 500 or more skipped earlier are not added back unless a list is filled
     * again.
     */
    public static boolean includeHighIds = false;

    /**
     * Adds id to the list chosen by type if three conditions hold: the id is new to that list,
     * getIconResId returns a positive resource id for it, and it is below 500 or includeHighIds is
     * set. Otherwise it returns silently.
     */
    private static void addIdIfValid(Context context, int type, int id) {
        ArrayList<Integer> ids;

        // Type 0 is the recent list, and 1, 2 and 3 pick the first, second and third groups. Every
        // other value picks fourthGroupIds.
        if (type == 0) {
            ids = recentIds;
        } else if (type == 1) {
            ids = firstGroupIds;
        } else if (type == 2) {
            ids = secondGroupIds;
        } else if (type == 3) {
            ids = thirdGroupIds;
        } else {
            ids = fourthGroupIds;
        }

        // ids of 500 and above are only taken when includeHighIds is set
        if (ids.indexOf(id) == -1 && TimetableUtils.getIconResId(context, id) > 0) {
            // indexOf receives the boxed Integer, so it matches by value. A repeat in the same
            // list is dropped, but the same id may still sit in another list. Example: id 505 with
            // includeHighIds false is skipped even with a valid icon, while id 63 only needs the
            // icon and repeat checks.
            if (id >= 500) {
                if (includeHighIds) {
                    ids.add(id);
                }
            } else {
                ids.add(id);
            }
        }
    }

    /**
     * Refills recentIds when useRecent is true, then builds the four fixed groups unless
     * firstGroupIds already has entries. A call with useRecent false can still build the groups
     * the first time.
     */
    public static void reloadIds(Context context, boolean useRecent) {
        if (useRecent) {
            recentIds.clear();
            // An empty saved string leaves recentIds empty.
            if (!AppPreferences.recentIconList.equals("")) {
                // Example: "12; 7;;12;x" splits into five pieces. After trimming, the blank and
                // non-numeric pieces are skipped and the second 12 is a repeat, so recentIds
                // becomes [12, 7] if both ids resolve to icons.
                String[] items = AppPreferences.recentIconList.split(";");
                for (int i = 0; i != items.length; i++) {
                    String id = items[i].trim();
                    // Each piece is checked with isNumeric before parseInt, so blank and
                    // non-numeric pieces are skipped without an exception.
                    if (!id.equals("") && TimetableUtils.isNumeric(id)) {
                        addIdIfValid(context, 0, Integer.parseInt(id));
                    }
                }
            }
        }

        // the fixed groups are filled only once
        if (firstGroupIds.size() > 0)
            return;

        // Only firstGroupIds was checked, and it is filled last below. If none of its ids resolve,
        // it stays empty and each later call walks all four sequences again. The per-list repeat
        // check then leaves the other groups as they were, apart from ids newly allowed by
        // includeHighIds, which are appended at the end.
        addIdIfValid(context, 2, 263);
        addIdIfValid(context, 2, 225);
        addIdIfValid(context, 2, 171);
        addIdIfValid(context, 2, 266);
        addIdIfValid(context, 2, 264);
        addIdIfValid(context, 2, 265);
        addIdIfValid(context, 2, 153);
        addIdIfValid(context, 2, 176);
        // This is the first id in this group of 500 or more. It and the others like it only enter
        // when includeHighIds is true at this moment.
        addIdIfValid(context, 2, 501);
        addIdIfValid(context, 2, 504);
        addIdIfValid(context, 2, 505);
        addIdIfValid(context, 2, 152);
        addIdIfValid(context, 2, 510);
        addIdIfValid(context, 2, 506);
        addIdIfValid(context, 2, 514);
        addIdIfValid(context, 2, 164);
        addIdIfValid(context, 2, 183);
        addIdIfValid(context, 2, 160);
        addIdIfValid(context, 2, 509);
        addIdIfValid(context, 2, 157);
        addIdIfValid(context, 2, 507);
        addIdIfValid(context, 2, 512);
        addIdIfValid(context, 2, 503);
        addIdIfValid(context, 2, 63);
        addIdIfValid(context, 2, 513);
        addIdIfValid(context, 2, 511);
        addIdIfValid(context, 2, 182);
        addIdIfValid(context, 2, 191);
        addIdIfValid(context, 2, 38);
        addIdIfValid(context, 2, 508);
        addIdIfValid(context, 2, 154);
        addIdIfValid(context, 2, 186);
        addIdIfValid(context, 2, 190);
        addIdIfValid(context, 2, 232);
        addIdIfValid(context, 2, 273);
        addIdIfValid(context, 2, 269);
        addIdIfValid(context, 2, 165);
        addIdIfValid(context, 2, 138);
        // Each group keeps the order of these calls, with skipped ids simply absent, so moving a
        // call moves that id within its list.
        addIdIfValid(context, 2, 59);
        addIdIfValid(context, 2, 242);
        addIdIfValid(context, 2, 250);
        addIdIfValid(context, 2, 175);
        addIdIfValid(context, 2, 262);
        addIdIfValid(context, 2, 179);
        addIdIfValid(context, 2, 172);
        addIdIfValid(context, 2, 188);
        addIdIfValid(context, 2, 64);
        addIdIfValid(context, 2, 84);
        addIdIfValid(context, 2, 85);
        addIdIfValid(context, 2, 271);
        addIdIfValid(context, 2, 155);
        addIdIfValid(context, 2, 156);
        addIdIfValid(context, 2, 163);
        addIdIfValid(context, 2, 161);
        addIdIfValid(context, 2, 166);
        addIdIfValid(context, 2, 39);
        addIdIfValid(context, 2, 158);
        addIdIfValid(context, 2, 159);
        addIdIfValid(context, 2, 173);
        addIdIfValid(context, 2, 270);
        addIdIfValid(context, 2, 174);
        addIdIfValid(context, 2, 65);
        addIdIfValid(context, 2, 178);
        addIdIfValid(context, 2, 180);
        addIdIfValid(context, 2, 181);
        addIdIfValid(context, 2, 227);
        addIdIfValid(context, 2, 177);
        addIdIfValid(context, 2, 185);
        addIdIfValid(context, 2, 187);
        addIdIfValid(context, 2, 192);
        addIdIfValid(context, 2, 226);
        addIdIfValid(context, 2, 193);
        addIdIfValid(context, 2, 194);
        addIdIfValid(context, 2, 195);
        addIdIfValid(context, 2, 196);
        addIdIfValid(context, 2, 200);
        addIdIfValid(context, 2, 197);
        addIdIfValid(context, 2, 207);
        addIdIfValid(context, 2, 228);
        addIdIfValid(context, 2, 209);
        addIdIfValid(context, 2, 229);
        addIdIfValid(context, 2, 254);
        addIdIfValid(context, 2, 238);
        addIdIfValid(context, 2, 246);
        addIdIfValid(context, 2, 251);
        addIdIfValid(context, 2, 255);
        addIdIfValid(context, 2, 261);
        addIdIfValid(context, 2, 237);
        addIdIfValid(context, 2, 208);
        addIdIfValid(context, 2, 189);

        // Third group. All its ids are below 500, so only the icon and repeat checks apply.
        addIdIfValid(context, 3, 112);
        addIdIfValid(context, 3, 1);
        addIdIfValid(context, 3, 2);
        addIdIfValid(context, 3, 140);
        addIdIfValid(context, 3, 22);
        addIdIfValid(context, 3, 20);
        addIdIfValid(context, 3, 27);
        addIdIfValid(context, 3, 62);
        addIdIfValid(context, 3, 23);
        addIdIfValid(context, 3, 24);
        addIdIfValid(context, 3, 8);
        addIdIfValid(context, 3, 9);
        addIdIfValid(context, 3, 10);
        addIdIfValid(context, 3, 11);
        addIdIfValid(context, 3, 13);
        addIdIfValid(context, 3, 19);
        addIdIfValid(context, 3, 21);
        addIdIfValid(context, 3, 90);
        // Id 3 is also added to the first group below. The repeat check is per list, so both
        // groups can hold it.
        addIdIfValid(context, 3, 3);
        addIdIfValid(context, 3, 26);
        addIdIfValid(context, 3, 25);
        addIdIfValid(context, 3, 28);
        addIdIfValid(context, 3, 29);
        addIdIfValid(context, 3, 95);
        addIdIfValid(context, 3, 96);
        addIdIfValid(context, 3, 117);
        addIdIfValid(context, 3, 106);
        addIdIfValid(context, 3, 107);
        addIdIfValid(context, 3, 120);
        addIdIfValid(context, 3, 121);
        addIdIfValid(context, 3, 122);
        addIdIfValid(context, 3, 123);
        addIdIfValid(context, 3, 125);
        addIdIfValid(context, 3, 131);
        addIdIfValid(context, 3, 83);
        addIdIfValid(context, 3, 139);
        addIdIfValid(context, 3, 150);
        addIdIfValid(context, 3, 204);
        addIdIfValid(context, 3, 205);
        addIdIfValid(context, 3, 69);
        addIdIfValid(context, 3, 230);
        addIdIfValid(context, 3, 231);
        addIdIfValid(context, 3, 234);
        addIdIfValid(context, 3, 236);
        addIdIfValid(context, 3, 272);
        addIdIfValid(context, 3, 240);
        addIdIfValid(context, 3, 241);
        addIdIfValid(context, 3, 245);
        addIdIfValid(context, 3, 247);
        addIdIfValid(context, 3, 248);
        addIdIfValid(context, 3, 249);
        addIdIfValid(context, 3, 252);
        addIdIfValid(context, 3, 260);
        addIdIfValid(context, 3, 60);
        addIdIfValid(context, 3, 274);
        addIdIfValid(context, 3, 275);
        addIdIfValid(context, 3, 276);
        addIdIfValid(context, 3, 277);
        addIdIfValid(context, 3, 278);
        addIdIfValid(context, 3, 279);

        // Fourth group, reached through the else branch with type 4. All its ids are below 500.
        addIdIfValid(context, 4, 214);
        addIdIfValid(context, 4, 215);
        addIdIfValid(context, 4, 216);
        addIdIfValid(context, 4, 217);
        addIdIfValid(context, 4, 218);
        addIdIfValid(context, 4, 219);
        addIdIfValid(context, 4, 220);
        addIdIfValid(context, 4, 221);
        addIdIfValid(context, 4, 222);
        addIdIfValid(context, 4, 223);
        addIdIfValid(context, 4, 5);
        addIdIfValid(context, 4, 6);
        addIdIfValid(context, 4, 18);
        addIdIfValid(context, 4, 43);
        addIdIfValid(context, 4, 44);
        addIdIfValid(context, 4, 66);
        addIdIfValid(context, 4, 67);
        addIdIfValid(context, 4, 70);
        addIdIfValid(context, 4, 76);
        addIdIfValid(context, 4, 77);
        addIdIfValid(context, 4, 79);
        addIdIfValid(context, 4, 80);
        addIdIfValid(context, 4, 81);
        addIdIfValid(context, 4, 86);
        addIdIfValid(context, 4, 91);
        addIdIfValid(context, 4, 92);
        addIdIfValid(context, 4, 93);
        addIdIfValid(context, 4, 99);
        addIdIfValid(context, 4, 100);
        addIdIfValid(context, 4, 101);
        addIdIfValid(context, 4, 103);
        addIdIfValid(context, 4, 105);
        addIdIfValid(context, 4, 108);
        addIdIfValid(context, 4, 109);
        addIdIfValid(context, 4, 110);
        addIdIfValid(context, 4, 111);
        addIdIfValid(context, 4, 113);
        addIdIfValid(context, 4, 114);
        addIdIfValid(context, 4, 119);
        addIdIfValid(context, 4, 128);
        addIdIfValid(context, 4, 129);
        addIdIfValid(context, 4, 130);
        addIdIfValid(context, 4, 136);
        addIdIfValid(context, 4, 141);
        addIdIfValid(context, 4, 143);
        addIdIfValid(context, 4, 144);
        addIdIfValid(context, 4, 145);
        addIdIfValid(context, 4, 147);
        addIdIfValid(context, 4, 148);
        addIdIfValid(context, 4, 149);
        addIdIfValid(context, 4, 206);
        addIdIfValid(context, 4, 212);
        addIdIfValid(context, 4, 213);
        addIdIfValid(context, 4, 224);

        // First group, filled last, so its entries are what mark the fixed groups as built for
        // later calls.
        addIdIfValid(context, 1, 30);
        addIdIfValid(context, 1, 31);
        addIdIfValid(context, 1, 14);
        addIdIfValid(context, 1, 32);
        addIdIfValid(context, 1, 33);
        addIdIfValid(context, 1, 34);
        addIdIfValid(context, 1, 88);
        addIdIfValid(context, 1, 89);
        addIdIfValid(context, 1, 3);
        addIdIfValid(context, 1, 7);
        addIdIfValid(context, 1, 12);
        addIdIfValid(context, 1, 15);
        addIdIfValid(context, 1, 16);
        addIdIfValid(context, 1, 17);
        addIdIfValid(context, 1, 36);
        addIdIfValid(context, 1, 35);
        addIdIfValid(context, 1, 37);
        addIdIfValid(context, 1, 40);
        addIdIfValid(context, 1, 41);
        addIdIfValid(context, 1, 42);
        addIdIfValid(context, 1, 97);
        addIdIfValid(context, 1, 45);
        addIdIfValid(context, 1, 46);
        addIdIfValid(context, 1, 47);
        addIdIfValid(context, 1, 48);
        addIdIfValid(context, 1, 49);
        addIdIfValid(context, 1, 50);
        addIdIfValid(context, 1, 51);
        addIdIfValid(context, 1, 52);
        addIdIfValid(context, 1, 53);
        addIdIfValid(context, 1, 54);
        addIdIfValid(context, 1, 55);
        addIdIfValid(context, 1, 56);
        addIdIfValid(context, 1, 57);
        addIdIfValid(context, 1, 58);
        addIdIfValid(context, 1, 61);
        addIdIfValid(context, 1, 68);
        addIdIfValid(context, 1, 71);
        addIdIfValid(context, 1, 72);
        addIdIfValid(context, 1, 73);
        addIdIfValid(context, 1, 74);
        addIdIfValid(context, 1, 75);
        addIdIfValid(context, 1, 78);
        addIdIfValid(context, 1, 87);
        // 515 is the only id in this group of 500 or more, so its presence depends on
        // includeHighIds.
        addIdIfValid(context, 1, 515);
        addIdIfValid(context, 1, 142);
        addIdIfValid(context, 1, 98);
        addIdIfValid(context, 1, 104);
        addIdIfValid(context, 1, 116);
        addIdIfValid(context, 1, 82);
        addIdIfValid(context, 1, 253);
        addIdIfValid(context, 1, 256);
        addIdIfValid(context, 1, 257);
        addIdIfValid(context, 1, 258);
        addIdIfValid(context, 1, 102);
        addIdIfValid(context, 1, 235);
        addIdIfValid(context, 1, 115);
        addIdIfValid(context, 1, 118);
        addIdIfValid(context, 1, 124);
        addIdIfValid(context, 1, 151);
        addIdIfValid(context, 1, 126);
        addIdIfValid(context, 1, 127);
        addIdIfValid(context, 1, 132);
        addIdIfValid(context, 1, 133);
        addIdIfValid(context, 1, 134);
        addIdIfValid(context, 1, 135);
        addIdIfValid(context, 1, 137);
        addIdIfValid(context, 1, 146);
        addIdIfValid(context, 1, 162);
        addIdIfValid(context, 1, 167);
        addIdIfValid(context, 1, 169);
        addIdIfValid(context, 1, 170);
        addIdIfValid(context, 1, 168);
        addIdIfValid(context, 1, 184);
        addIdIfValid(context, 1, 210);
        addIdIfValid(context, 1, 198);
        addIdIfValid(context, 1, 243);
        addIdIfValid(context, 1, 199);
        addIdIfValid(context, 1, 201);
        addIdIfValid(context, 1, 202);
        addIdIfValid(context, 1, 203);
        addIdIfValid(context, 1, 211);
        addIdIfValid(context, 1, 239);
        addIdIfValid(context, 1, 244);
        addIdIfValid(context, 1, 259);
        addIdIfValid(context, 1, 267);
        // Nothing in this class clears the four groups, so once built they stay as they are for
        // the life of the class.
        addIdIfValid(context, 1, 268);
    }
}
