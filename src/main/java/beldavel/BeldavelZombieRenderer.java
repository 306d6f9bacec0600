/*
 * Renders class_1642 entities and picks each one's texture. method_3931 tries, in order, friend
 * entities by friend key and memory flag, named stalkers by a friend name in their name, clones by
 * their owner's player skin, then an entity named Beldavel, and falls back to ZOMBIE_SKIN. For
 * Beldavel and clones, method_4054 adjusts parts of the shared model before drawing and scales it
 * when method_55693 exceeds 1.5. CloneHeadMaskLayer then draws a black face over the head parts of
 * clones only.
 */
package beldavel;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1642;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_927;
import net.minecraft.class_970;
import net.minecraft.class_976;
import net.minecraft.class_979;
import net.minecraft.class_989;

@Environment(EnvType.CLIENT)
public class BeldavelZombieRenderer extends class_927<class_1642, class_591<class_1642>> {

    private static final class_2960 BELDAVEL_SKIN =
            class_2960.method_60655("beldavel", "textures/entity/beldavel_skin.png");

    private static final class_2960 BELDAVEL_NORMAL =
            class_2960.method_60655("beldavel", "textures/entity/beldavel_normal.png");

    private static final class_2960 FRIEND_FROSTLARK_DISTORTED =
            class_2960.method_60655("beldavel", "textures/entity/friend_frostlark_distorted.png");

    private static final class_2960 FRIEND_FROSTLARK_TRUE =
            class_2960.method_60655("beldavel", "textures/entity/friend_frostlark_true.png");

    private static final class_2960 FRIEND_QUILLMOTH_DISTORTED =
            class_2960.method_60655("beldavel", "textures/entity/friend_quillmoth_distorted.png");

    private static final class_2960 FRIEND_QUILLMOTH_TRUE =
            class_2960.method_60655("beldavel", "textures/entity/friend_quillmoth_true.png");

    private static final class_2960 FRIEND_TIDEWARDEN_DISTORTED =
            class_2960.method_60655("beldavel", "textures/entity/friend_tidewarden_distorted.png");

    private static final class_2960 FRIEND_TIDEWARDEN_TRUE =
            class_2960.method_60655("beldavel", "textures/entity/friend_tidewarden_true.png");

    private static final class_2960 CLONE_BLACK_FACE =
            class_2960.method_60655("beldavel", "textures/entity/black_face.png");

    /**
     * The only texture built with method_60656 from a path alone rather than with the beldavel
     * namespace; it is the final fallback of method_3931.
     */
    private static final class_2960 ZOMBIE_SKIN =
            class_2960.method_60656("textures/entity/zombie/zombie.png");

    public BeldavelZombieRenderer(class_5617.class_5618 context) {
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.0F);

        // Добавляем броню
        this.method_4046(new class_970<>(this,
                new class_572<>(context.method_32167(class_5602.field_27579)),
                new class_572<>(context.method_32167(class_5602.field_27580)),
                context.method_48481()));

        // Добавляем элитру
        this.method_4046(new class_989<>(this, context.method_43338()));

        // Добавляем голову (штучки на голове)
        this.method_4046(new class_976<>(this, context.method_32170(), context.method_43338()));

        this.method_4046(new class_979<>(this, context.method_32170()));
        // Added after the other layers. It checks the entity type itself and draws nothing for
        // anything but a clone.
        this.method_4046(new CloneHeadMaskLayer(this));
    }

    /**
     * A clone whose owner UUID is null falls through. Because isBeldavel rejects clones, it always
     * ends on ZOMBIE_SKIN.
     */
    @Override
    public class_2960 method_3931(class_1642 entity) {
        // Friends use distorted or true skins depending on their memory state.
        if (this.isFriend(entity)) {
            // The cast matches the instanceof test in isFriend. Friends return here before any
            // name check, so a friend named Beldavel still gets its friend skin.
            return this.resolveFriendSkin((BeldavelFriendEntity) entity);
        }

        // Stalker disguise is checked before the clone branch.
        class_2960 stalkerSkin = this.resolveStalkerDisguiseSkin(entity);
        if (stalkerSkin != null) {
            return stalkerSkin;
        }

        if (this.isClone(entity)) {
            class_2960 skin = this.resolveCloneSkin(entity);
            if (skin != null) {
                return skin;
            }
        }

        if (this.isBeldavel(entity)) {
            return BELDAVEL_SKIN;
        }

        return ZOMBIE_SKIN;
    }

    @Override
    public void method_4054(class_1642 entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 buffer, int packedLight) {
        // Only Beldavel and clones get these model changes: field_3654 is zeroed on two parts and
        // field_3665 is set true on six. Every other entity goes straight to the superclass
        // render.
        if (this.isBeldavel(entity) || this.isClone(entity)) {
            // Отключаем ванильную анимацию рук для зомби
            this.field_4737.field_27433.field_3654 = 0.0F;
            this.field_4737.field_3401.field_3654 = 0.0F;

            // Включаем слой шляпы
            this.field_4737.field_3394.field_3665 = true;

            // Включаем слои одежды
            this.field_4737.field_3483.field_3665 = true;
            this.field_4737.field_3484.field_3665 = true;
            this.field_4737.field_3486.field_3665 = true;
            this.field_4737.field_3482.field_3665 = true;
            this.field_4737.field_3479.field_3665 = true;

            // Scaling applies only above 1.5: a value of 2.0 doubles the model on all three axes,
            // while 1.5 or less renders at normal size. The push and pop around the super call
            // keep the scale from carrying over to whatever is drawn next with the same pose
            // stack.
            if (entity.method_55693() > 1.5F) {
                poseStack.method_22903();
                poseStack.method_22905(entity.method_55693(), entity.method_55693(), entity.method_55693());
                super.method_4054(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                poseStack.method_22909();
            } else {
                super.method_4054(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            }
        } else {
            super.method_4054(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }
    }

    @Override
    protected boolean method_4056(class_1642 entity) {
        // Returns true for every entity, with no per-entity test.
        return true;
    }

    /**
     * Returns false for every entity except Beldavel and clones, and for those only while
     * method_5767 is true.
     */
    @Override
    protected boolean method_25450(class_1642 entity) {
        return (this.isBeldavel(entity) || this.isClone(entity)) && entity.method_5767();
    }

    /**
     * Matches only the exact spellings "Beldavel" and "beldavel", so "BELDAVEL" does not count.
     * Clones are rejected first so their names never select BELDAVEL_SKIN.
     */
    private boolean isBeldavel(class_1642 entity) {
        if (this.isClone(entity)) {
            return false;
        }

        // The name is read only when method_16914 is true. contains matches substrings, so "Old
        // Beldavel" and "beldavel_2" also count.
        if (entity.method_16914()) {
            String name = entity.method_5797().getString();
            return name.contains("Beldavel") || name.contains("beldavel");
        }
        return false;
    }

    private boolean isClone(class_1642 entity) {
        return entity instanceof BeldavelCloneEntity;
    }

    private boolean isFriend(class_1642 entity) {
        return entity instanceof BeldavelFriendEntity;
    }

    /**
     * Lookup order: the default skin for the local player's own clone while Swap Vision is on,
     * then the owner's tab-list entry, then the owner in the client world, then a class_1068 skin
     * keyed by the owner UUID.
     */
    private class_2960 resolveCloneSkin(class_1642 entity) {
        UUID ownerId = this.parseCloneOwner(entity);
        if (ownerId == null) {
            return null;
        }

        // The client's player, network handler and world are each checked for null below before
        // use.
        class_310 client = class_310.method_1551();

        // Если это локальный игрок и включен Swap Vision - используем DefaultSkin вместо игрока
        if (client.field_1724 != null && ownerId.equals(client.field_1724.method_5667()) &&
                BeldavelClient.isSwapVisionActive()) {
            return class_1068.method_4648(ownerId).comp_1626();
        }

        // A clone whose owner has a tab-list entry takes that entry's skin, even when the owner is
        // not loaded in the client world.
        if (client.method_1562() != null) {
            class_640 entry = client.method_1562().method_2871(ownerId);
            if (entry != null) {
                return entry.method_52810().comp_1626();
            }
        }

        if (client.field_1687 != null) {
            class_1657 player = client.field_1687.method_18470(ownerId);
            if (player instanceof class_742 abstractClientPlayerEntity) {
                return abstractClientPlayerEntity.method_52814().comp_1626();
            }
        }

        // Once an owner UUID is known the method never returns null, since this lookup needs
        // nothing but the UUID.
        return class_1068.method_4648(ownerId).comp_1626();
    }

    /**
     * Returns null for non-clones and otherwise whatever getOwnerUuid holds; resolveCloneSkin
     * treats a null result as no owner.
     */
    private UUID parseCloneOwner(class_1642 entity) {
        if (!this.isClone(entity)) {
            return null;
        }

        if (entity instanceof BeldavelCloneEntity cloneEntity) {
            return cloneEntity.getOwnerUuid();
        }

        return null;
    }

    /**
     * Keys match exactly and case-sensitively. Both Beldavel keys ignore the memory flag, and a
     * null or unknown key gives BELDAVEL_SKIN.
     */
    private class_2960 resolveFriendSkin(BeldavelFriendEntity friend) {
        String key = friend.getFriendKey();
        boolean isTrue = friend.isTrueMemory();

        if ("beldavel_norm".equals(key) || "beldavel_normal".equals(key)) {
            return BELDAVEL_NORMAL;
        }

        // Each friend key picks its TRUE texture when isTrueMemory() is true and its DISTORTED one
        // otherwise: "tidewarden" with false gives FRIEND_TIDEWARDEN_DISTORTED.
        if ("quillmoth".equals(key)) {
            return isTrue ? FRIEND_QUILLMOTH_TRUE : FRIEND_QUILLMOTH_DISTORTED;
        }

        if ("tidewarden".equals(key)) {
            return isTrue ? FRIEND_TIDEWARDEN_TRUE : FRIEND_TIDEWARDEN_DISTORTED;
        }

        if ("frostlark".equals(key)) {
            return isTrue ? FRIEND_FROSTLARK_TRUE : FRIEND_FROSTLARK_DISTORTED;
        }

        return BELDAVEL_SKIN;
    }

    // Named stalkers take the distorted skin of the friend their name matches.
    private class_2960 resolveStalkerDisguiseSkin(class_1642 entity) {
        // Only a BeldavelStalkerEntity with method_16914 true is considered. A null result lets
        // method_3931 go on to its clone and Beldavel checks.
        if (!(entity instanceof BeldavelStalkerEntity) || !entity.method_16914()) {
            return null;
        }

        // Lowercased, unlike isBeldavel, so case is ignored. The order is fixed, so a name
        // containing several friend names takes the first match.
        String name = entity.method_5797().getString().toLowerCase();
        if (name.contains("frostlark")) {
            return FRIEND_FROSTLARK_DISTORTED;
        }
        if (name.contains("quillmoth")) {
            return FRIEND_QUILLMOTH_DISTORTED;
        }
        if (name.contains("tidewarden")) {
            return FRIEND_TIDEWARDEN_DISTORTED;
        }
        // A name that contains none of the three keys gets null: "Tide Warden" with a space does
        // not contain "tidewarden".
        return null;
    }

    /**
     * Feature layer that redraws the model's field_3398 and field_3394 parts with
     * CLONE_BLACK_FACE, for BeldavelCloneEntity only; for any other entity it returns before
     * asking for a buffer.
     */
    @Environment(EnvType.CLIENT)
    private static class CloneHeadMaskLayer extends class_3887<class_1642, class_591<class_1642>> {

        protected CloneHeadMaskLayer(BeldavelZombieRenderer renderer) {
            super(renderer);
        }

        @Override
        public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                                class_1642 entity, float limbAngle, float limbDistance,
                                float partialTick, float bob, float yRot, float xRot) {
            if (!(entity instanceof BeldavelCloneEntity)) {
                return;
            }

            class_591<class_1642> model = this.method_17165();
            class_4588 consumer = bufferSource.getBuffer(class_1921.method_23578(CLONE_BLACK_FACE));

            // Both parts come from the model this layer belongs to. They are drawn with the
            // incoming light, field_21444 as the overlay value and a buffer of the render type
            // method_23578 builds for CLONE_BLACK_FACE.
            model.field_3398.method_22698(poseStack, consumer, packedLight, class_4608.field_21444);
            model.field_3394.method_22698(poseStack, consumer, packedLight, class_4608.field_21444);
        }
    }
}
