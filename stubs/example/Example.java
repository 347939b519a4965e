// The example: plays the host of TACZ Arsenal Progression (Minecraft 1.20.1 with Forge 47 and
// TACZ). It loads the mod as FML does, then reads standard input line by line (join, give,
// shoot, hover, leave, restart; any other line is a console command) and posts the events that
// the game would post. What the console and the players see is printed.
package example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.solvavo.taczarsenalprogression.TaczArsenalProgression;
import com.solvavo.taczarsenalprogression.event.ArsenalProgressionEvents;
import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.api.event.common.EntityKillByGunEvent;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.item.ModernKineticGunItem;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class Example {
    private static final ModernKineticGunItem GUN = new ModernKineticGunItem();

    public final MinecraftServer server = new MinecraftServer();
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Players stay in this map after leave and restart, so rejoining gives back the same
     * ServerPlayer with its inventory and persistent data; a real server builds a new player and
     * reads its saved data.
     */
    private final Map<String, ServerPlayer> players = new HashMap<>();

    /** Starts the server and loads the mod, its config under gameDirectory/config. */
    public Example(Path gameDirectory) throws IOException, ReflectiveOperationException {
        ModLoadingContext.gameDirectory = gameDirectory;
        loadMod(TaczArsenalProgression.class, ArsenalProgressionEvents.class);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** As FML does: the mod id from META-INF/mods.toml, its language file, the @Mod class, its subscribers. */
    private static void loadMod(Class<?> modClass, Class<?>... subscribers) throws IOException, ReflectiveOperationException {
        List<Config> mods;
        try (InputStream in = resource("META-INF/mods.toml")) {
            mods = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).get("mods");
        }
        // Only the first [[mods]] entry is read; FML loads every entry that the file declares.
        String modId = mods.get(0).get("modId");
        String declared = modClass.getAnnotation(Mod.class).value();
        if (!modId.equals(declared)) {
            throw new IllegalStateException("@Mod(\"" + declared + "\") is not in mods.toml (" + modId + ")");
        }
        try (InputStream in = resource("assets/" + modId + "/lang/en_us.json")) {
            Language.load(in);
        }
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> subscriber : subscribers) {
            Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            // Subscribers come only from the classes passed in; FML finds @Mod.EventBusSubscriber
            // classes by scanning the mod's annotations.
            if (annotation != null && annotation.modid().equals(modId) && annotation.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
                MinecraftForge.EVENT_BUS.register(subscriber);
            }
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = Example.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("The mod has no " + name);
        return in;
    }

    public static void main(String[] args) throws Exception {
        Example example = new Example(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            example.run(line);
        }
    }

    /** One line of input; the game time advances a tick after each. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1]);
                case "give" -> give(words[1], words[2], words.length > 3 && words[3].equals("offhand"));
                case "shoot" -> System.out.println("Damage: "
                        + shoot(words[1], words[2], Float.parseFloat(words[3]), words.length > 4 && words[4].equals("kill")));
                case "hover" -> hover(words[1]).forEach(System.out::println);
                case "leave" -> leave(words[1]);
                case "restart" -> restart();
                default -> command(line.trim());
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("Missing or malformed argument; see the README for the input lines");
        } catch (CommandSyntaxException | IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        // Game time moves one tick per input line, not twenty per second as on a running server.
        server.m_129783_().gameTime++;
    }

    public int command(String command) throws CommandSyntaxException {
        return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, CommandSourceStack.console(server));
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = players.computeIfAbsent(name, n -> new ServerPlayer(server,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8)), n)));
        if (!server.m_6846_().m_11314_().contains(player)) {
            server.m_6846_().m_11314_().add(player);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
        return player;
    }

    public void leave(String name) {
        ServerPlayer player = online(name);
        server.m_6846_().m_11314_().remove(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /** A new gun of that id into the main hand (the selected slot), or the offhand. */
    public ItemStack give(String name, String gunId, boolean offhand) {
        Inventory inventory = online(name).m_150109_();
        ItemStack stack = new ItemStack(GUN);
        GUN.setGunId(stack, new ResourceLocation(gunId));
        inventory.setItem(offhand ? Inventory.OFFHAND_SLOT : inventory.selected, stack);
        return stack;
    }

    /** The main-hand gun fires, its bullet joins the level and hits an entity; returns the damage after the mods. */
    public float shoot(String name, String entityId, float damage, boolean kill) {
        ServerPlayer player = online(name);
        ServerLevel level = player.m_284548_();
        ItemStack gun = player.m_21205_();
        IGun iGun = IGun.getIGunOrNull(gun);
        if (iGun == null) throw new IllegalArgumentException(name + " holds no TACZ gun");
        LivingEntity target = entity(entityId, level);

        ResourceLocation gunId = iGun.getGunId(gun);
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, gun, LogicalSide.SERVER));
        EntityKineticBullet bullet = new EntityKineticBullet(level, player, gunId);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(bullet, level));
        EntityHurtByGunEvent.Pre hurt = new EntityHurtByGunEvent.Pre(bullet, target, player, gunId, damage, LogicalSide.SERVER);
        // Only the Pre event is posted and nothing takes damage; TACZ also posts a Post event once
        // the damage is dealt.
        MinecraftForge.EVENT_BUS.post(hurt);
        if (kill) MinecraftForge.EVENT_BUS.post(new EntityKillByGunEvent(bullet, target, player, gunId, LogicalSide.SERVER));
        return hurt.getBaseAmount();
    }

    /** A new living entity of that id in the level: a nameless player for minecraft:player. */
    public static LivingEntity entity(String entityId, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(entityId);
        EntityType type = Optional.ofNullable(id).flatMap(BuiltInRegistries.f_256780_::m_6612_)
                .orElseThrow(() -> new IllegalArgumentException("Unknown entity: " + entityId));
        return id.equals(new ResourceLocation("player"))
                ? new Player(level, new GameProfile(UUID.randomUUID(), "Target"))
                : new LivingEntity(type, level);
    }

    /** The client's tooltip of the main-hand stack: its name, then the lines that the mods add. */
    public List<String> hover(String name) {
        ServerPlayer player = online(name);
        List<Component> lines = new ArrayList<>(List.of(player.m_21205_().m_41786_()));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(player.m_21205_(), player, lines));
        return lines.stream().map(Component::getString).toList();
    }

    /** The world is saved and loaded again; the players log in again with their inventories. */
    public void restart() {
        List<String> online = server.m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList();
        online.forEach(this::leave);
        // Nothing is written to disk and no player is read back from it; only the data storage's
        // saveAndClose runs between the leave and join events.
        server.m_129783_().m_8895_().saveAndClose();
        online.forEach(this::join);
        System.out.println("The world was saved and loaded again");
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }
}
