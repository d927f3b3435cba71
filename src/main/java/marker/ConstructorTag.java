package marker;

/**
 * Only selects a constructor overload; never created.
 */
public class ConstructorTag {
}
