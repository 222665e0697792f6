/*
 * Gson fills one Result from the result object of an answer, and the four answer classes hold it
 * as their result field. No code here sets a field: Gson writes each one by reflection from the
 * JSON key of exactly its name, and the getters hand the values back unchanged. A key that an
 * answer leaves out keeps its field null, so each service's answer leaves the other services'
 * groups null.
 */
package com.evvonor.byzxy.entity;

/**
 * The result of any of the four query services; each holds only the fields of its own service.
 * Every field is named as its JSON key.
 */
public class Result {
    // birth-eight
    private String year, month, day, ncWeek, imonthCn, iDayCn, gzYear, gzMonth, gzDay, animal, astro;
    /**
     * Null when the answer has no such object, so a caller must check it before reading the
     * pillars or elements.
     */
    private EightAll eightAll;
    private FiveAll fiveAll;
    // zodiac and constellation
    private String name, years, fw, sc, sz, xyh, ys, sy, aq, xg, yd, qd;
    private String range, zxtd, sssx, zggw, yysx, zdtz, zgxx, xyys, jssw, xyhm, kyjs, bx, jbtz, jttz, xsfg, gxmd, zj;
    // birthday book
    private String birthday, title, nature, love, money, business, health, lucky_num, in_love, friend;

    /** The four pillars and shu. */
    public static class EightAll {
        private String[] eight;
        private String shu;

        /**
         * Returns the held array itself, not a copy, so changing its elements changes what every
         * later caller reads.
         */
        public String[] getEight() { return eight; }

        public String getShu() { return shu; }
    }

    /** The five elements of each pillar, and the elements that none of them holds. */
    public static class FiveAll {
        private String[] five;
        /**
         * One string, unlike the per-pillar array five.
         */
        private String lose;

        public String[] getFive() { return five; }

        public String getLose() { return lose; }
    }

    public String getYear() { return year; }
    public String getMonth() { return month; }
    public String getDay() { return day; }
    public String getNcWeek() { return ncWeek; }
    public String getImonthCn() { return imonthCn; }
    /**
     * Gson matches names with their case, so this field fills only from the key iDayCn.
     */
    public String getIDayCn() { return iDayCn; }
    public String getGzYear() { return gzYear; }
    public String getGzMonth() { return gzMonth; }
    public String getGzDay() { return gzDay; }
    public String getAnimal() { return animal; }
    public String getAstro() { return astro; }
    public EightAll getEightAll() { return eightAll; }
    public FiveAll getFiveAll() { return fiveAll; }

    public String getName() { return name; }
    public String getYears() { return years; }
    public String getFw() { return fw; }
    public String getSc() { return sc; }
    public String getSz() { return sz; }
    public String getXyh() { return xyh; }
    public String getYs() { return ys; }
    public String getSy() { return sy; }
    public String getAq() { return aq; }
    public String getXg() { return xg; }
    public String getYd() { return yd; }
    public String getQd() { return qd; }
    public String getRange() { return range; }
    public String getZxtd() { return zxtd; }
    public String getSssx() { return sssx; }
    public String getZggw() { return zggw; }
    public String getYysx() { return yysx; }
    public String getZdtz() { return zdtz; }
    public String getZgxx() { return zgxx; }
    public String getXyys() { return xyys; }
    public String getJssw() { return jssw; }
    public String getXyhm() { return xyhm; }
    public String getKyjs() { return kyjs; }
    public String getBx() { return bx; }
    public String getJbtz() { return jbtz; }
    public String getJttz() { return jttz; }
    public String getXsfg() { return xsfg; }
    public String getGxmd() { return gxmd; }
    public String getZj() { return zj; }

    public String getBirthday() { return birthday; }
    public String getTitle() { return title; }
    public String getNature() { return nature; }
    public String getLove() { return love; }
    public String getMoney() { return money; }
    public String getBusiness() { return business; }
    public String getHealth() { return health; }
    /**
     * The underscores stay because Util parses with a plain new Gson(), which matches field names
     * to keys unchanged.
     */
    public String getLucky_num() { return lucky_num; }
    public String getIn_love() { return in_love; }
    public String getFriend() { return friend; }
}
