// Stand-in for Minecraft 1.20.1's class_1656 (intermediary name; a player's abilities: invulnerable, flying, may fly, creative, may build, speeds): only what the mod calls.
package net.minecraft;

public class class_1656 {
    public boolean field_7480;
    public boolean field_7479;
    public boolean field_7478;
    public boolean field_7477;
    public boolean field_7476 = true;
    private float flySpeed = 0.05F;
    private float walkSpeed = 0.1F;

    public float method_7252() { return flySpeed; }
    public void method_7248(float speed) { this.flySpeed = speed; }
    public float method_7253() { return walkSpeed; }
    public void method_7250(float speed) { this.walkSpeed = speed; }

    public void method_7251(class_2487 nbt) {
        class_2487 t = new class_2487();
        t.method_10556("invulnerable", field_7480);
        t.method_10556("flying", field_7479);
        t.method_10556("mayfly", field_7478);
        t.method_10556("instabuild", field_7477);
        t.method_10556("mayBuild", field_7476);
        t.method_10548("flySpeed", flySpeed);
        t.method_10548("walkSpeed", walkSpeed);
        nbt.method_10566("abilities", t);
    }

    public void method_7249(class_2487 nbt) {
        // Checks only that the key exists; the game also requires "abilities" to be a compound
        // tag.
        if (!nbt.method_10545("abilities")) return;
        class_2487 t = nbt.method_10562("abilities");
        field_7480 = t.method_10577("invulnerable");
        field_7479 = t.method_10577("flying");
        field_7478 = t.method_10577("mayfly");
        field_7477 = t.method_10577("instabuild");
        if (t.method_10545("mayBuild")) field_7476 = t.method_10577("mayBuild");
        if (t.method_10545("flySpeed")) flySpeed = t.method_10583("flySpeed");
        if (t.method_10545("walkSpeed")) walkSpeed = t.method_10583("walkSpeed");
    }
}
