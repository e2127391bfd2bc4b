/*
 * ProtectionsIa stores one row of values for a protection: its own id, the owning protection_id,
 * the value in, and six doubles t_01 to t_5 set once in the constructor.
 */
package com.fennetor.proton.database;

public class ProtectionsIa {
    private long id, protection_id;
    private double in;
    private double t_01, t_02, t_04, t_1, t_4, t_5;

    public ProtectionsIa(
            long id, long protection_id,
            double in,
            double t_01, double t_02, double t_04,
            double t_1, double t_4, double t_5) {
        this.id = id;
        this.protection_id = protection_id;
        this.in = in;
        this.t_01 = t_01;
        this.t_02 = t_02;
        this.t_04 = t_04;
        this.t_1 = t_1;
        this.t_4 = t_4;
        this.t_5 = t_5;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getIn() {
        return this.in;
    }

    public void setIn(double in) {
        this.in = in;
    }

    /**
     * Each getIxx returns the t_ field with the same suffix, e.g. getI04 returns t_04. These six
     * have no setters, so they change only by building a new object.
     */
    public double getI01() {
        return this.t_01;
    }

    public double getI02() {
        return this.t_02;
    }

    public double getI04() {
        return this.t_04;
    }

    public double getI1() {
        return this.t_1;
    }

    public double getI4() {
        return this.t_4;
    }

    public double getI5() {
        return this.t_5;
    }
}
