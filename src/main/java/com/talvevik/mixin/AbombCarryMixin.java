/*
 * Takes over placing a passenger on its carrier, trying three cases in order. A clinging passenger
 * goes to Abomb's cling spot and takes its body yaw. An overhead passenger goes to Fastball's
 * spot. Otherwise, a carrier with a non-negative Abomb.carry value puts the passenger at its
 * shoulder. Each case cancels vanilla placement; when none applies, vanilla runs.
 */
package com.talvevik.mixin;

import com.talvevik.abomb.Abomb;
import com.talvevik.abomb.Fastball;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class AbombCarryMixin {
    @Inject(method = "positionRider(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity$MoveFunction;)V",
            at = @At("HEAD"), cancellable = true)
    private void hulk$abombCarry(class_1297 passenger, class_1297.class_4738 moveFn, CallbackInfo ci) {
        class_1297 carrier = (class_1297) (Object) this;

        if (Abomb.clinging(passenger)) {
            class_243 at = Abomb.cling(carrier);
            moveFn.accept(passenger, at.field_1352, at.field_1351, at.field_1350);
            if (passenger instanceof class_1309 living) {
                // Passes 1.0 as the second argument to clingYaw, unlike the partial tick that
                // AbombRender uses when drawing.
                living.field_6283 = Abomb.clingYaw(carrier, 1.0F);
            }
            ci.cancel();
            return;
        }

        if (Fastball.overhead(carrier, passenger)) {
            class_243 at = Fastball.spot(carrier);
            moveFn.accept(passenger, at.field_1352, at.field_1351, at.field_1350);
            ci.cancel();
            return;
        }

        double stand = Abomb.carry(carrier);
        // A negative value from carry is the signal to leave placement to vanilla.
        if (stand < 0.0) return;

        class_243 at = Abomb.shoulder(carrier, passenger, stand);
        moveFn.accept(passenger, at.field_1352, at.field_1351, at.field_1350);

        // Players are left to turn themselves. Other living passengers on a living carrier are set
        // 90 degrees off the carrier's body yaw.
        if (passenger instanceof class_1309 living && !(passenger instanceof class_1657)
                && carrier instanceof class_1309 carrierLiving) {
            // For example, a carrier body yaw of 30 gives 120, and that same value goes to the
            // setter and all five yaw fields.
            float yaw = carrierLiving.field_6283 + 90.0F;
            living.method_36456(yaw);
            living.field_5982 = yaw;
            living.field_6283 = yaw;
            living.field_6220 = yaw;
            living.field_6241 = yaw;
            living.field_6259 = yaw;
        }

        ci.cancel();
    }
}
