package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

/**
 * Runs a test class inside the running game (Emulator.gameInItsOwnLoader): the class is loaded
 * again by the game's class loader, its field game set to the game's canvas, and its public void
 * methods run in name order. Such a class uses no lambdas: that loader's bytecode reader predates
 * them.
 */
public class InGame extends Runner {

    private final Class<?> testClass;

    private final Description description;

    private final Method[] methods;

    public InGame(Class<?> testClass) {
        this.testClass = testClass;
        description = Description.createSuiteDescription(testClass);
        methods = Arrays.stream(testClass.getDeclaredMethods())
                .filter(m -> Modifier.isPublic(m.getModifiers()) && !Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 0)
                .sorted(Comparator.comparing(Method::getName)).toArray(Method[]::new);
        for (Method m : methods) {
            description.addChild(Description.createTestDescription(testClass, m.getName()));
        }
    }

    @Override
    public Description getDescription() {
        return description;
    }

    @Override
    public void run(RunNotifier notifier) {
        Object game = Emulator.gameInItsOwnLoader();
        Class<?> inGame;
        try {
            inGame = game.getClass().getClassLoader().loadClass(testClass.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < methods.length; i++) {
            Description test = description.getChildren().get(i);
            notifier.fireTestStarted(test);
            try {
                Object instance = inGame.getDeclaredConstructor().newInstance();
                inGame.getDeclaredField("game").set(instance, game);
                inGame.getMethod(methods[i].getName()).invoke(instance);
            } catch (InvocationTargetException e) {
                notifier.fireTestFailure(new Failure(test, e.getCause()));
            } catch (ReflectiveOperationException e) {
                notifier.fireTestFailure(new Failure(test, e));
            }
            notifier.fireTestFinished(test);
        }
    }
}
