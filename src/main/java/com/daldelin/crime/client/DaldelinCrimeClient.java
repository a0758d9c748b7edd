/*
 * Client entry point that registers one payload type for both directions and connects Fabric
 * connection, tick, chunk and resource-reload events to static client-state classes. Incoming
 * payloads are queued onto the client thread and dispatched by their leading opcode byte in
 * handle. The per-opcode readers decode fixed binary layouts and check the payload length before
 * they change any state. On join a HELLO is retried each tick until the channel can send, and on
 * disconnect the lock, key, ownership, HUD and alarm state is cleared along with the two static
 * fields.
 */
package com.daldelin.crime.client;

import com.daldelin.crime.client.minigame.LockpickScreen;
import com.daldelin.crime.client.minigame.LockpickSound;
import com.daldelin.crime.client.net.CrimeClientNet;
import com.daldelin.crime.client.net.CrimePayload;
import com.daldelin.crime.client.net.CrimeProtocol;
import com.daldelin.crime.client.render.CrimeHud;
import com.daldelin.crime.client.render.LockRenderer;
import com.daldelin.crime.client.render.LockSprite;
import com.daldelin.crime.client.render.keyring.KeyringIcon;
import com.daldelin.crime.client.render.keyring.KeyringItemRender;
import com.daldelin.crime.client.render.keyring.KeyringTextures;
import com.daldelin.crime.client.state.ClientKeyAccess;
import com.daldelin.crime.client.state.ClientLockRules;
import com.daldelin.crime.client.state.ClientLockStore;
import com.daldelin.crime.client.state.ClientOwnedLocks;
import com.daldelin.crime.client.state.CrimeEmote;
import com.daldelin.crime.client.state.LockAccess;
import com.daldelin.crime.client.state.LockAlarm;
import com.daldelin.crime.client.state.LockGhostState;

import java.io.DataInputStream;
import java.io.IOException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Клиентская точка входа Daldelin Crime: приём пакетов {@link CrimeProtocol}
 * по каналу {@link CrimePayload}, клиентское состояние замков и HUD.
 *
 * <p>Сессию пикинга держит сервер; мод умеет только открыть экран
 * ({@link LockpickScreen}) и закрыть его по SESSION_END.</p>
 */
public class DaldelinCrimeClient implements ClientModInitializer {

    /** Логгер мода на клиенте. */
    public static final Logger LOGGER = LoggerFactory.getLogger("DaldelinCrime");

    // ~10 с при 20 TPS.
    /** Сколько тиков ещё повторять HELLO после входа в мир. */
    private static final int HELLO_RETRY_TICKS = 200;

    /** Оставшиеся тики повтора HELLO; 0 — повторы завершены. */
    private static int helloTicksLeft = 0;

    /** Один неизвестный опкод уже залогирован — повторно в лог не спамить. */
    private static boolean unknownOpWarned = false;

    @Override
    public void onInitializeClient() {
        // The same ID and codec are registered server-to-client and client-to-server, so one
        // payload type carries both the outgoing HELLO and every incoming opcode.
        PayloadTypeRegistry.playS2C().register(CrimePayload.ID, CrimePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CrimePayload.ID, CrimePayload.CODEC);

        // The receiver only hands the bytes to the client thread through execute, so handle runs
        // on the same thread as the tick hook and the stores it updates.
        ClientPlayNetworking.registerGlobalReceiver(CrimePayload.ID, (payload, context) ->
                context.client().execute(() -> handle(payload.data())));

        // Дисконнект: сбрасываем всё клиентское состояние.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Both fields are reset so the next session starts with no HELLO retries pending and
            // can log one unknown opcode again.
            helloTicksLeft = 0;
            unknownOpWarned = false;
            ClientLockStore.clear();
            ClientLockRules.clear();
            ClientKeyAccess.clear();
            ClientOwnedLocks.clear();
            LockAccess.clear();
            LockGhostState.clear();
            CrimeClientNet.clear();
            CrimeHud.clear();
            LockAlarm.clear();
            CrimeEmote.invalidate();
            // The clears above run directly in the callback, but the keyring texture clear is
            // queued onto the client thread.
            client.execute(KeyringTextures::clear);
        });

        // Вход в мир: запускаем повторы HELLO.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> client.execute(() -> {
            // This arms the retry window for tickHello, and it is set inside execute so the
            // counter is written on the thread that later decrements it.
            helloTicksLeft = HELLO_RETRY_TICKS;
            unknownOpWarned = false;
        }));

        // Тик: повтор HELLO и тики клиентского состояния.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // HELLO is handled first each tick, before the lock store, key access, ghost state and
            // alarm ticks.
            tickHello();
            ClientLockStore.tick(client);
            ClientKeyAccess.tick(client);
            LockGhostState.tick(client);
            LockAlarm.tick();
        });

        // Выгрузка чанка — отложенное вытеснение его замков.
        ClientChunkEvents.CHUNK_UNLOAD.register((world, chunk) ->
                ClientLockStore.scheduleEvict(chunk.method_12004().method_8324()));
        // Загрузка чанка — уведомляем хранилище замков.
        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) ->
                ClientLockStore.onChunkLoad(chunk.method_12004().method_8324()));

        // Renderer and HUD hooks are registered once here; disconnect clears CrimeHud state but
        // leaves this registration in place.
        LockRenderer.register();
        CrimeHud.register();

        // Перезагрузка ресурсов: сбрасываем кэши спрайтов замков и связок ключей.
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return class_2960.method_60655("votivecrime", "lock_sprites");
                    }

                    @Override
                    public void method_14491(class_3300 resourceManager) {
                        // Only the sprite and keyring caches are invalidated on reload; the lock
                        // and key stores are left as they are.
                        LockSprite.invalidate();
                        KeyringIcon.invalidate();
                        KeyringItemRender.invalidate();
                    }
                });
    }

    /** Тик повтора HELLO: шлём, как только канал готов на отправку, и прекращаем повторы. */
    private static void tickHello() {
        // Zero or below means either no join is pending or the HELLO has already gone out.
        if (helloTicksLeft <= 0) {
            return;
        }
        // The counter drops before the readiness check, so if the channel never becomes sendable
        // the retries stop after 200 ticks without any HELLO.
        helloTicksLeft--;
        if (!ClientPlayNetworking.canSend(CrimePayload.ID)) {
            return;
        }
        ClientPlayNetworking.send(new CrimePayload(CrimeProtocol.buildHello()));
        // Zeroing after the first successful send means at most one HELLO goes out per join.
        helloTicksLeft = 0;
    }

    /**
     * Диспатч входящего S2C. Пустой payload игнорируется, ошибки чтения
     * только логируются.
     */
    private static void handle(byte[] data) {
        // A null or empty payload returns before a reader is created, so it never reaches the
        // IOException handler.
        if (data == null || data.length == 0) {
            return;
        }
        // The reader is closed on every exit, including the early returns inside the readers after
        // a failed length check.
        try (DataInputStream in = CrimeProtocol.reader(data)) {
            int op = in.readByte();
            switch (op) {
                case CrimeProtocol.OPEN_MINIGAME -> {
                    int mode = in.readByte();
                    // The tries byte is masked to 0..255 while mode stays signed; for example byte
                    // 0xC8 gives 200 tries rather than -56.
                    int tries = in.readByte() & 0xFF;
                    long sessionId = in.readLong();
                    int x = in.readInt();
                    int y = in.readInt();
                    int z = in.readInt();
                    class_310.method_1551().method_1507(new LockpickScreen(
                            mode, tries, sessionId, new class_2338(x, y, z)));
                }
                case CrimeProtocol.SESSION_END -> {
                    // Конец сессии пикинга — закрываем экран.
                    long sessionId = in.readLong();
                    LockpickScreen.onSessionEnd(sessionId);
                }
                case CrimeProtocol.LOCKABLE_KINDS -> {
                    byte flags = in.readByte();
                    ClientLockRules.setKinds(flags);
                }
                case CrimeProtocol.CHUNK_LOCKS -> readChunkLocks(in, data.length);
                case CrimeProtocol.PLAYER_CAPS -> {
                    byte caps = in.readByte();
                    // Only the admin bit of the caps byte is read; any other bits are ignored.
                    ClientKeyAccess.setAdmin((caps & CrimeProtocol.CAP_ADMIN) != 0);
                }
                case CrimeProtocol.OWNED_LOCKS -> readOwnedLocks(in, data.length);
                case CrimeProtocol.RESET -> {
                    // Сброс известных замков и своих замков.
                    ClientLockStore.clear();
                    ClientOwnedLocks.clear();
                }
                case CrimeProtocol.LOCK_ALARM -> {
                    int ax = in.readInt();
                    int ay = in.readInt();
                    int az = in.readInt();
                    boolean broadcast = in.readBoolean();
                    int level = in.readByte();
                    LockAlarm.trigger(new class_2338(ax, ay, az), broadcast, level);
                }
                case CrimeProtocol.MINIGAME_SOUND -> {
                    int sx = in.readInt();
                    int sy = in.readInt();
                    int sz = in.readInt();
                    int snd = in.readByte();
                    // Adding 0.5 to each block coordinate plays the sound at the block centre, for
                    // example block 10, 64, -3 plays at 10.5, 64.5, -2.5.
                    LockpickSound.playAt(snd,
                            sx + 0.5, sy + 0.5, sz + 0.5);
                }
                case CrimeProtocol.WORN_KEYS -> readWornKeys(in, data.length);
                default -> {
                    // Неизвестный опкод — в лог только один раз.
                    if (!unknownOpWarned) {
                        // The flag is cleared again on join and disconnect, so whatever unknown
                        // opcodes follow, this warns at most once per session.
                        unknownOpWarned = true;
                        LOGGER.warn("[DaldelinCrime] неизвестный опкод S2C: {} "
                                + "(плагин старше протокола v5? замки показываться не будут)", op);
                    }
                }
            }
        } catch (IOException e) {
            // например, EOFException на укороченном payload
            LOGGER.error("[DaldelinCrime] ошибка разбора payload", e);
        }
    }

    /** Разбор CHUNK_LOCKS → батч в ClientLockStore. */
    private static void readChunkLocks(DataInputStream in, int length) throws IOException {
        // After the opcode byte the header reads 4+4+8+1+2 bytes, which with the opcode makes the
        // 20 bytes counted in the check below.
        int chunkX = in.readInt();
        int chunkZ = in.readInt();
        long version = in.readLong();
        byte part = in.readByte();
        int count = in.readUnsignedShort();

        // невалидный пакет — предохранитель от мусорного count
        // (заголовок 20 байт, запись 12 байт)
        if (count > CrimeProtocol.MAX_CHUNK_ENTRIES
                || length != CrimeProtocol.CHUNK_LOCKS_HEADER + count * CrimeProtocol.ENTRY_BYTES) {
            // Each entry reads 8+1+2+1 = 12 bytes, so count 3 needs exactly 20+36 = 56 bytes; any
            // other length drops the whole packet before the store is touched.
            LOGGER.warn("[DaldelinCrime] битый CHUNK_LOCKS: cx={} cz={} count={} len={}",
                    chunkX, chunkZ, count, length);
            return;
        }

        // The world is synced with the store only after the length check passed and before the
        // snapshot for this chunk starts.
        ClientLockStore.syncWorld(class_310.method_1551().field_1687);

        long ckey = class_1923.method_8331(chunkX, chunkZ);
        // Entries are put between snapshotBegin and snapshotEnd under the same chunk key, and the
        // version is handed over only at the end, after every entry of this part.
        ClientLockStore.snapshotBegin(ckey, part);
        for (int i = 0; i < count; i++) {
            long lockId = in.readLong();
            // локальные координаты 0..15 в полубайтах + знаковый y
            int xz = in.readUnsignedByte();
            int y = in.readShort();
            int meta = in.readUnsignedByte();
            // Example: xz byte 0xA3 gives localX 10 and localZ 3; with chunkX 2 the block x is
            // 32|10 = 42, and with chunkX -1 it is -16|10 = -6, because a chunk coordinate shifted
            // left by 4 has a zero low nibble.
            int localX = xz >>> 4;
            int localZ = xz & 0x0F;
            int lx = (chunkX << 4) | localX;
            int lz = (chunkZ << 4) | localZ;
            // The low nibble is the level and bits 4–6 are the face. Bit 7 is not read.
            int level = meta & 0x0F;
            // Example: meta 0x35 gives level 5 and face 3.
            byte face = (byte) ((meta >>> 4) & 0x07);
            ClientLockStore.snapshotPut(ckey, new class_2338(lx, y, lz), lockId, level, face);
        }
        ClientLockStore.snapshotEnd(ckey, version);
    }

    /** Разбор OWNED_LOCKS: режим 1 — добавление, иначе полная замена. */
    private static void readOwnedLocks(DataInputStream in, int length) throws IOException {
        // The mode byte is only compared with OWNED_MODE_ADD, so any other value, including
        // unknown ones, replaces the whole set.
        int mode = in.readByte();
        int count = in.readInt();
        // count is a signed int, so negatives are rejected, and the product is computed in long so
        // a huge count cannot overflow into a length that happens to match; each id takes 8 bytes.
        if (count < 0 || length != CrimeProtocol.OWNED_LOCKS_HEADER + (long) count * 8) {
            LOGGER.warn("[DaldelinCrime] битый OWNED_LOCKS: mode={} count={} len={}",
                    mode, count, length);
            return;
        }
        // The array is sized only after the length check, so its size is bounded by the bytes
        // actually received.
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readLong();
        }
        // Add merges the ids into the owned set, while reset replaces the set with exactly these
        // ids.
        if (mode == CrimeProtocol.OWNED_MODE_ADD) {
            ClientOwnedLocks.add(ids);
        } else {
            ClientOwnedLocks.reset(ids);
        }
    }

    /** Разбор WORN_KEYS. */
    private static void readWornKeys(DataInputStream in, int length) throws IOException {
        int flags = in.readByte();
        int count = in.readUnsignedShort();
        // count is an unsigned short, so at most 65535 ids, and the length must equal the header
        // plus 8 bytes per id, computed in long.
        if (length != CrimeProtocol.WORN_KEYS_HEADER + (long) count * 8) {
            LOGGER.warn("[DaldelinCrime] битый WORN_KEYS: flags={} count={} len={}",
                    flags, count, length);
            return;
        }
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.readLong();
        }
        // Only the WORN_UNKNOWN bit of the flags byte is passed on together with the ids; other
        // flag bits are ignored.
        ClientKeyAccess.setWorn(ids, (flags & CrimeProtocol.WORN_UNKNOWN) != 0);
    }
}
