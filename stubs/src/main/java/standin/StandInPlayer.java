// Stand-in for an online player (the host's part): holds just the permissions it was given.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

public class StandInPlayer implements Player {

    private final Set<String> permissions;
    private final Consumer<String> output;
    /** What the player was sent, colour codes included. */
    public final List<String> received = new ArrayList<>();

    StandInPlayer(Set<String> permissions, Consumer<String> output) {
        this.permissions = permissions;
        this.output = output;
    }

    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        output.accept(message);
    }
}
