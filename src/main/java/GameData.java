/**
 * GameCanvas declares a field of this type and nothing reads or sets it.
 */
public class GameData
{
}
