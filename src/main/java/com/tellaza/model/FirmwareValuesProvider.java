/*
 * Fills a SystemParams with fixed position and motor values for one of three firmware variants and
 * returns it. All three methods write into the single SystemParams made by the constructor and
 * return that same object. On one provider, a later call therefore overwrites the values held by
 * an earlier caller. Each method sets the same 25 fields, so switching variants replaces all of
 * them, while other SystemParams fields keep whatever they held. The values are hex int literals;
 * for example, 0x0384 is 900.
 */
package com.tellaza.model;

public final class FirmwareValuesProvider {

    /**
     * Shared by all three methods and never replaced after construction.
     */
    private SystemParams systemParams;

    public FirmwareValuesProvider() {
        systemParams = new SystemParams();
    }

    /**
     * The positions here equal those in create445Params; the motor accelerations and rates are
     * higher in every field.
     */
    public SystemParams create501Params() {
        //501 firmware default values
        systemParams.setPositionSample1Vert(0x0384);
        systemParams.setPositionSample1RL(0x286E);
        systemParams.setPositionSample1FB(0x0F50);

        systemParams.setPositionRinse1Vert(0x0320);
        systemParams.setPositionRinse1RL(0x2CCB);
        systemParams.setPositionRinse1FB(0x0E4A);

        systemParams.setPositionRinse2Vert(0x0320);
        systemParams.setPositionRinse2RL(0x2CCB);
        systemParams.setPositionRinse2FB(0x09F2);

        systemParams.setPositionWaste1Vert(0x0320);
        systemParams.setPositionWaste1RL(0x2CCB);
        systemParams.setPositionWaste1FB(0x0591);

        systemParams.setPositionWaste2Vert(0x0320);
        systemParams.setPositionWaste2RL(0x2CCB);
        systemParams.setPositionWaste2FB(0x0139);

        // In all three variants the acceleration values fit in one unsigned byte, at most 0xFF.
        // Positions and rates use up to two bytes, as with 0x7080.
        systemParams.setMotorAccelFB(0x8C);
        systemParams.setMotorAccelVert(0x96);
        systemParams.setMotorLiftAccelVert(0x96);
        systemParams.setMotorAccelPlunger(0xFF);
        systemParams.setMotorAccelRL(0x8C);

        systemParams.setMotorInitialRatePlunger(0x3200);
        systemParams.setMotorRateFB(0x1540);
        systemParams.setMotorRateVert(0x1F40);
        systemParams.setMotorRatePlunger(0x7080);
        systemParams.setMotorRateRL(0x17C0);

        return systemParams;
    }

    /**
     * Sets the same 25 fields as the other methods, with the rates before the accelerations. Every
     * position differs from the other variants, while the plunger rate and initial plunger rate
     * equal those of create501Params.
     */
    public SystemParams create502Params() {
        //502 firmware default values
        systemParams.setPositionSample1Vert(0x0640);
        systemParams.setPositionSample1RL(0x406A);
        systemParams.setPositionSample1FB(0x101C);

        systemParams.setPositionRinse1Vert(0x0514);
        systemParams.setPositionRinse1RL(0x453F);
        systemParams.setPositionRinse1FB(0x0F16);

        systemParams.setPositionRinse2Vert(0x0514);
        systemParams.setPositionRinse2RL(0x453F);
        systemParams.setPositionRinse2FB(0x0ABE);

        systemParams.setPositionWaste1Vert(0x0514);
        systemParams.setPositionWaste1RL(0x454B);
        systemParams.setPositionWaste1FB(0x0665);

        systemParams.setPositionWaste2Vert(0x0514);
        systemParams.setPositionWaste2RL(0x454B);
        systemParams.setPositionWaste2FB(0x020D);

        systemParams.setMotorRateVert(0x28A0);
        systemParams.setMotorRateFB(0x17C0);
        systemParams.setMotorRatePlunger(0x7080);
        systemParams.setMotorRateRL(0x28A0);

        systemParams.setMotorAccelFB(0xA5);
        systemParams.setMotorAccelVert(0xA5);
        systemParams.setMotorLiftAccelVert(0xA5);
        systemParams.setMotorAccelPlunger(0xFF);
        systemParams.setMotorAccelRL(0xA0);

        systemParams.setMotorInitialRatePlunger(0x3200);

        return systemParams;
    }

    /**
     * The positions match create501Params exactly, while each acceleration and rate is lower than
     * there.
     */
    public SystemParams create445Params() {
        //445 firmware default values
        systemParams.setPositionSample1Vert(0x0384);
        systemParams.setPositionSample1RL(0x286E);
        systemParams.setPositionSample1FB(0x0F50);

        systemParams.setPositionRinse1Vert(0x0320);
        systemParams.setPositionRinse1RL(0x2CCB);
        systemParams.setPositionRinse1FB(0x0E4A);

        systemParams.setPositionRinse2Vert(0x0320);
        systemParams.setPositionRinse2RL(0x2CCB);
        systemParams.setPositionRinse2FB(0x09F2);

        systemParams.setPositionWaste1Vert(0x0320);
        systemParams.setPositionWaste1RL(0x2CCB);
        systemParams.setPositionWaste1FB(0x0591);

        systemParams.setPositionWaste2Vert(0x0320);
        systemParams.setPositionWaste2RL(0x2CCB);
        systemParams.setPositionWaste2FB(0x0139);

        systemParams.setMotorAccelFB(0x7F);
        systemParams.setMotorAccelVert(0x81);
        systemParams.setMotorLiftAccelVert(0x81);
        systemParams.setMotorAccelPlunger(0x87);
        systemParams.setMotorAccelRL(0x7F);

        systemParams.setMotorInitialRatePlunger(0x0A00);
        systemParams.setMotorRateFB(0x12C0);
        systemParams.setMotorRateVert(0x1040);
        systemParams.setMotorRatePlunger(0x1F40);
        systemParams.setMotorRateRL(0x0C80);

        return systemParams;
    }

}
