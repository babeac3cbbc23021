/*
 * Renders a single loaded figure, two fighters' figure parts and flat hexagonal shadows with
 * MascotCapsule v3. beginFrame builds the shared static view transform from the Camera's position,
 * yaw, tilt and distance, fits a depth range around the fighters and binds the Graphics. The draw
 * methods then render into that target, and endFrame flushes and releases it. setLightMode sets
 * the lights and the shadowLevel that drawShadow uses for the shadow gray. loadModel creates the
 * figure, layouts and shadow effect, so it must run before beginFrame or any drawing.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import common.GameScreen3;
import common.PakLoader;

import javax.microedition.lcdui.Graphics;

// ============================================================
// FigureRenderer - MascotCapsule figure and shadow renderer
// ============================================================
public final class FigureRenderer {
    /**
     * Bound to a Graphics in beginFrame and released in endFrame; every draw call goes through it.
     */
    private Graphics3D graphics3D;
    private Effect3D mainEffect;
    private Effect3D secondaryEffect;
    private Effect3D plainEffect;
    private Effect3D shadowEffect;
    /**
     * Indexed by player, 0 or 1; a slot stays null until setFigures fills it, and isFighterVisible
     * reports a null slot as not visible.
     */
    public CharacterFigures[] fighterFigures;

    private Figure figure;
    private FigureLayout figureLayout;
    private AffineTrans figureTrans;
    private FigureLayout shadowLayout;
    private AffineTrans shadowTrans;

    /**
     * Set by setLightMode; drawShadow uses its negative as the lower clamp of the shadow scale and
     * adds it to that scale, so it shifts the shadow gray.
     */
    private int shadowLevel;
    private Light mainLight;
    private Light secondaryLight;
    /**
     * Public and static so other code can read the depth range beginFrame fits each frame;
     * batching mode sets the full range 1..32767.
     */
    public static int nearPlane = 0;
    public static int farPlane = 25600;
    public static int perspectiveScale = 512;
    private boolean batching = false;
    /**
     * Rebuilt by beginFrame and reused by drawShadow, so shadows must be drawn after beginFrame in
     * the same frame.
     */
    public static AffineTrans viewTrans;

    /**
     * Twelve vertices of three ints, all with y = 0: four triangles in the XZ plane that together
     * cover a hexagon with corners at radius 2048, matching the primitive count 4 passed to
     * renderPrimitives.
     */
    private static final int[] shadowVertices = new int[]{
            -1774, 0, 1024, 0, 0, 2048, 1774, 0, 1024, 1774, 0, -1024, 0,
            0, -2048, -1774, 0, -1024, -1774, 0, 1024, 1774, 0, 1024, -1774,
            0, -1024, 1774, 0, 1024, -1774, 0, -1024, 1774, 0, -1024
    };

    /**
     * One normal per triangle, the same (0, 0, 4096) for all four.
     */
    private static final int[] shadowNormals = new int[]{
            0, 0, 4096, 0, 0, 4096, 0, 0, 4096, 0, 0, 4096
    };

    private static final int[] noTextures = new int[]{};

    /**
     * One color per triangle; drawShadow overwrites all four with its computed gray before
     * rendering.
     */
    private int[] shadowColors = new int[]{
            0x121212, 0x121212, 0x121212, 0x121212
    };

    // === Static scratch objects ===
    private static Vector3D lightDirection = new Vector3D();
    /**
     * Receives six bound values from getBounds; shared by both players, so each player's center
     * and radius are taken before the next getBounds call overwrites it.
     */
    private static int[] boundsBuffer = new int[6];
    private static Vector3D centerPoint = new Vector3D();

    /**
     * mainEffect and secondaryEffect each own one light and plainEffect has none; the figure and
     * shadowEffect are created later by loadModel.
     */
    public FigureRenderer() {
        this.graphics3D = new Graphics3D();
        this.fighterFigures = new CharacterFigures[2];

        this.mainLight = new Light();
        this.secondaryLight = new Light();

        this.mainEffect = new Effect3D();
        this.mainEffect.setLight(this.mainLight);
        this.mainEffect.setShadingType(0);

        this.secondaryEffect = new Effect3D();
        this.secondaryEffect.setLight(this.secondaryLight);
        this.secondaryEffect.setShadingType(0);

        this.plainEffect = new Effect3D();
        this.plainEffect.setLight(null);
        this.plainEffect.setShadingType(0);

        viewTrans = new AffineTrans();
    }

    /**
     * Modes 0 to 2 pick fixed values; any other mode takes the default branch, which sets
     * shadowLevel to -9. For example mode 1 points the light along -y with directional intensity
     * 6144 and ambient 1536.
     */
    public final void setLightMode(int mode) {
    int dirIntensity;
    int ambIntensity;
    switch (mode) {
        case 0:
            lightDirection.set(0, 4096, 0);
            dirIntensity = 3072;
            ambIntensity = 3686;
            shadowLevel = 4;
            break;
        case 1:
            lightDirection.set(0, -4096, 0);
            dirIntensity = 6144;
            ambIntensity = 1536;
            shadowLevel = 3;
            break;
        case 2:
            lightDirection.set(4096, 4096, 4096);
            dirIntensity = 2150;
            ambIntensity = 2150;
            shadowLevel = 2;
            break;
        default:
            lightDirection.set(0, 4096, 0);
            dirIntensity = 2150;
            ambIntensity = 2457;
            shadowLevel = -9;
            break;
    }
    mainLight.setDirection(lightDirection);
    mainLight.setDirIntensity(dirIntensity);
    mainLight.setAmbIntensity(ambIntensity);
    // secondaryLight shares the direction but gets zero directional and ambient intensity in every
    // mode.
    secondaryLight.setDirection(lightDirection);
    secondaryLight.setDirIntensity(0);
    secondaryLight.setAmbIntensity(0);
    mainEffect.setLight(mainLight);
    secondaryEffect.setLight(secondaryLight);
}

    public final void setFigures(CharacterFigures figures, int index) {
        this.fighterFigures[index] = figures;
    }

    /**
     * Any modelType above 2 or below 0 loads the default model, and the same texture resource is
     * attached whatever the type. Both layouts read perspectiveScale here, so a later change to it
     * takes effect only at the next loadModel.
     */
    public final void loadModel(int modelType) {
        switch (modelType) {
            case 0:
                this.figure = new Figure(PakLoader.loadResource(131078));
                break;
            case 1:
                this.figure = new Figure(PakLoader.loadResource(131079));
                break;
            case 2:
                this.figure = new Figure(PakLoader.loadResource(131081));
                break;
            default:
                this.figure = new Figure(PakLoader.loadResource(131082));
                break;
        }
        this.figure.setTexture(new Texture(PakLoader.loadResource(131080), true));

        this.figureLayout = new FigureLayout();
        this.figureTrans = new AffineTrans();
        this.figureLayout.setCenter(88, 110);
        this.figureLayout.setPerspective(1, 32767, perspectiveScale);

        this.shadowEffect = new Effect3D();
        this.shadowEffect.setShadingType(0);
        this.shadowEffect.setTransparency(true);

        this.shadowLayout = new FigureLayout();
        this.shadowLayout.setCenter(88, 110);
        this.shadowLayout.setPerspective(1, 32767, perspectiveScale);
        this.shadowTrans = new AffineTrans();
        this.shadowTrans.setIdentity();
    }

    /**
     * When enabled, drawFigure and drawShadow skip their own flush and beginFrame uses the full
     * depth range; endFrame still flushes.
     */
    public final void setBatching(boolean enabled) {
        this.batching = enabled;
    }

    public final void beginFrame(Graphics g) {
    
    // Each >> 4 >> 1 divides by 32, so a camera x of 6400 becomes 200.
    int cameraX = Camera.position[0] >> 4 >> 1;
    int cameraY = Camera.position[1] >> 4 >> 1;
    int cameraZ = Camera.position[2] >> 4 >> 1;
    int dist = Camera.distance >> 4 >> 1;
    
    int sinTilt = Trig.sin(Camera.getTilt()) >> 4;
    int cosTilt = Trig.cos(Camera.getTilt()) >> 4;
    int sinYaw = Trig.sin(Camera.getYaw()) >> 4;
    int cosYaw = Trig.cos(Camera.getYaw()) >> 4;

    // view matrix
    viewTrans.set(
        cosYaw >> 1, 0, -sinYaw >> 1,
        ((cameraZ >> 4) * (sinYaw >> 4) >> 4) - ((cameraX >> 4) * (cosYaw >> 4) >> 4),
        -((sinTilt >> 4) * (sinYaw >> 4) >> 4) >> 1,
        -cosTilt >> 1,
        -((sinTilt >> 4) * (cosYaw >> 4) >> 4) >> 1,
        ((((cameraX >> 4) * (sinYaw >> 4) >> 4) + ((cameraZ >> 4) * (cosYaw >> 4) >> 4) >> 4) * (sinTilt >> 4) >> 4)
            + ((cameraY >> 4) * (cosTilt >> 4) >> 4),
        -((cosTilt >> 4) * (sinYaw >> 4) >> 4) >> 1,
        sinTilt >> 1,
        -((cosTilt >> 4) * (cosYaw >> 4) >> 4) >> 1,
        ((((cameraX >> 4) * (sinYaw >> 4) >> 4) + ((cameraZ >> 4) * (cosYaw >> 4) >> 4) >> 4) * (cosTilt >> 4) >> 4)
            - ((cameraY >> 4) * (sinTilt >> 4) >> 4)
            + dist
    );

    // viewTrans above is a yaw and tilt rotation plus a translation from camera position and
    // distance; each operand is shifted by 4 before multiplying and the product shifted again,
    // keeping products small at the cost of precision. The loaded figure uses this view transform
    // unchanged.
    this.figureTrans.set(viewTrans);
    this.figureLayout.setAffineTrans(this.figureTrans);

    if (this.batching) {
        nearPlane = 1;
        farPlane = 32767;
    } else {
        int nearDepth0 = 0;
        int farDistance0 = 0;
        int nearDepth1 = 0;
        int farDistance1 = 0;
        int actorRadius0, actorRadius1;
        int actorTz0;
        int actorTz1;

        // With both fighters targeted each is measured; with one target both slots get that
        // fighter's values, so the range fits it alone.
        if (Camera.targetFirst && Camera.targetSecond) {
            GameScreen3.getInstance().players[0].getBounds(boundsBuffer);
            // The center is the midpoint of each bound pair divided by 16; x bounds 0 and 3200
            // give a center x of 100.
            centerPoint.set(
                (boundsBuffer[0] + boundsBuffer[1]) >> 5,
                (boundsBuffer[2] + boundsBuffer[3]) >> 5,
                (boundsBuffer[4] + boundsBuffer[5]) >> 5
            );
            actorTz0 = viewTrans.transPoint(centerPoint).z;
            // The radius adds the x and z extents, each divided by 64; extents of 3200 and 1600
            // give 50 + 25 = 75.
            actorRadius0 = ((boundsBuffer[1] - boundsBuffer[0]) >> 6) + ((boundsBuffer[5] - boundsBuffer[4]) >> 6);

            GameScreen3.getInstance().players[1].getBounds(boundsBuffer);
            centerPoint.set(
                (boundsBuffer[0] + boundsBuffer[1]) >> 5,
                (boundsBuffer[2] + boundsBuffer[3]) >> 5,
                (boundsBuffer[4] + boundsBuffer[5]) >> 5
            );
            actorTz1 = viewTrans.transPoint(centerPoint).z;
            actorRadius1 = ((boundsBuffer[1] - boundsBuffer[0]) >> 6) + ((boundsBuffer[5] - boundsBuffer[4]) >> 6);
        } else if (Camera.targetSecond) {
            GameScreen3.getInstance().players[1].getBounds(boundsBuffer);
            centerPoint.set(
                (boundsBuffer[0] + boundsBuffer[1]) >> 5,
                (boundsBuffer[2] + boundsBuffer[3]) >> 5,
                (boundsBuffer[4] + boundsBuffer[5]) >> 5
            );
            actorTz0 = actorTz1 = viewTrans.transPoint(centerPoint).z;
            actorRadius0 = actorRadius1 = ((boundsBuffer[1] - boundsBuffer[0]) >> 6) + ((boundsBuffer[5] - boundsBuffer[4]) >> 6);
        } else {
            GameScreen3.getInstance().players[0].getBounds(boundsBuffer);
            centerPoint.set(
                (boundsBuffer[0] + boundsBuffer[1]) >> 5,
                (boundsBuffer[2] + boundsBuffer[3]) >> 5,
                (boundsBuffer[4] + boundsBuffer[5]) >> 5
            );
            actorTz0 = actorTz1 = viewTrans.transPoint(centerPoint).z;
            actorRadius0 = actorRadius1 = ((boundsBuffer[1] - boundsBuffer[0]) >> 6) + ((boundsBuffer[5] - boundsBuffer[4]) >> 6);
        }

        // Near sits in front of the nearer fighter by its radius, far behind the farther one by
        // its radius, both moved 500 toward the camera. With tz0 1000, r0 100, tz1 3000, r1 200
        // the else branch gives near 400 and far 2700.
        if (actorTz0 > actorTz1) {
            nearPlane = actorTz1 - actorRadius1 - 500;
            farPlane = actorTz0 + actorRadius0 - 500;
        } else {
            nearPlane = actorTz0 - actorRadius0 - 500;
            farPlane = actorTz1 + actorRadius1 - 500;
        }

        // Keeps both planes inside 1..32767 with near at most 32766.
        if (nearPlane < 1) nearPlane = 1;
        if (farPlane < 2) farPlane = 2;
        if (nearPlane > 32766) nearPlane = 32766;
        if (farPlane > 32767) farPlane = 32767;

        // After the clamps near can still reach or pass far, for example when both fighters sit
        // behind the camera; the values are then swapped.
        if (nearPlane >= farPlane) {
            System.out.println(new StringBuffer().append("Bad Near/far-plane: ").append(nearPlane).append("/").append(farPlane).toString());
            int temp = farPlane;
            farPlane = nearPlane;
            nearPlane = temp;
        }
    }
    
    // Binds only after the transforms and depth range are ready; every draw call until endFrame
    // renders into g.
    this.graphics3D.bind(g);
}
    public final void drawFigure() {
        // Rendered unlit through plainEffect at the layout set in beginFrame.
        this.graphics3D.renderFigure(this.figure, 0, 0, this.figureLayout, this.plainEffect);
        if (!this.batching) {
            this.graphics3D.flush();
        }
    }

    public final void drawShadow(int playerIndex) {
        Fighter player = GameScreen3.getInstance().players[playerIndex];
        // The shadow shrinks as shadowPlacement[6] grows; the scale is clamped to -shadowLevel..32.
        int shadowScale = 32 - (player.shadowPlacement[6] >> 13);
        if (shadowScale < -this.shadowLevel) {
            shadowScale = -this.shadowLevel;
        }
        if (shadowScale > 32) {
            shadowScale = 32;
        }

        // Gray level of the shadow color
        int colorVal = shadowScale + this.shadowLevel & 0xFF;
        int gray = colorVal << 16 | colorVal << 8 | colorVal;
        for (int i = 0; i < 4; i++) {
            this.shadowColors[i] = gray;
        }

        // First shadow
        this.shadowTrans.setIdentity();
        // 3584 of 4096 scales the first hexagon to 0.875, placed at shadowPlacement[0..2] divided
        // by 16.
        this.shadowTrans.m00 = 3584;
        this.shadowTrans.m11 = 3584;
        this.shadowTrans.m22 = 3584;
        this.shadowTrans.m03 = player.shadowPlacement[0] >> 4;
        this.shadowTrans.m13 = player.shadowPlacement[1] >> 4;
        this.shadowTrans.m23 = player.shadowPlacement[2] >> 4;
        // Multiplying viewTrans on the left applies the local scale and placement first, then the
        // camera view.
        this.shadowTrans.mul(viewTrans, this.shadowTrans);
        this.shadowLayout.setAffineTrans(this.shadowTrans);
        this.graphics3D.renderPrimitives(null, 0, 0, this.shadowLayout, this.shadowEffect, 50334304, 4, shadowVertices, shadowNormals, noTextures, this.shadowColors);

        // Second shadow
        this.shadowTrans.setIdentity();
        // The second hexagon is smaller, 2816 of 4096 or 0.6875, placed at shadowPlacement[3..5],
        // and uses the same gray.
        this.shadowTrans.m00 = 2816;
        this.shadowTrans.m11 = 2816;
        this.shadowTrans.m22 = 2816;
        this.shadowTrans.m03 = player.shadowPlacement[3] >> 4;
        this.shadowTrans.m13 = player.shadowPlacement[4] >> 4;
        this.shadowTrans.m23 = player.shadowPlacement[5] >> 4;
        this.shadowTrans.mul(viewTrans, this.shadowTrans);
        this.shadowLayout.setAffineTrans(this.shadowTrans);
        this.graphics3D.renderPrimitives(null, 0, 0, this.shadowLayout, this.shadowEffect, 50334304, 4, shadowVertices, shadowNormals, noTextures, this.shadowColors);

        if (!this.batching) {
            this.graphics3D.flush();
        }
    }

    /**
     * Both branches render with mainEffect, so whether the part is textured does not change the
     * result. The figures at playerIndex must have been set, or this fails.
     */
    public final void drawFighter(int playerIndex) {
        if (this.fighterFigures[playerIndex].isTextured()) {
            // Figure i is drawn with layout i, so the layout array must be at least as long as the
            // figure array. Unlike the other draw methods this one never flushes; its parts reach
            // the screen at the next flush.
            for (int i = 0; i < this.fighterFigures[playerIndex].getFigures().length; i++) {
                this.graphics3D.renderFigure(
                        this.fighterFigures[playerIndex].getFigures()[i], 0, 0,
                        this.fighterFigures[playerIndex].getLayouts()[i], this.mainEffect);
            }
        } else {
            for (int i = 0; i < this.fighterFigures[playerIndex].getFigures().length; i++) {
                this.graphics3D.renderFigure(
                        this.fighterFigures[playerIndex].getFigures()[i], 0, 0,
                        this.fighterFigures[playerIndex].getLayouts()[i], this.mainEffect);
            }
        }
    }

    /**
     * Flushes whatever batching left pending before releasing g; it pairs with the bind in
     * beginFrame.
     */
    public final void endFrame(Graphics g) {
        this.graphics3D.flush();
        this.graphics3D.release(g);
    }

    public final boolean isFighterVisible(int playerIndex) {
        // In camera mode 1 after the first frame, a fighter that is not the sole target is hidden
        // while the other one is.
        if (Camera.getMode() == 1 && Camera.getFrame() > 1) {
            if ((playerIndex == 1 && Camera.targetFirst && !Camera.targetSecond)
                    || (playerIndex == 0 && !Camera.targetFirst && Camera.targetSecond)) {
                return false;
            }
        }
        // Otherwise a fighter is visible only if its figures have been set.
        if (this.fighterFigures[playerIndex] != null) {
            return true;
        }
        return false;
    }
}
