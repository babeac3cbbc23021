/*
 * Loads a 14-part figure set for one of eight model libraries and poses each part from a skeleton
 * every frame. loadModels reads one shared texture by resource id, opens pak libraryIndex + 3, and
 * loads one figure per part name with a per-library suffix, putting the texture on part 2 only.
 * Layouts and transforms are created only after every figure loads, so applyPose may run only
 * after a successful loadModels. applyPose converts each bone matrix into a 4x4 fixed-point
 * transform, multiplies it by FigureRenderer's view transform, and hands it to that part's layout.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;

import common.PakLoader;

public final class CharacterFigures {

    private Figure[] figures;
    private FigureLayout[] layouts;
    private AffineTrans[] transforms;
    private int partCount = 14;
    /**
     * Part name prefixes; their position matches the figures, layouts and transforms arrays and
     * the bone mapping in applyPose.
     */
    private static String[] partNames = { 
    	"HARA", "MUNE", "KAO", "KATA_R", "UDE_R", "KATA_L", "UDE_L",
    	"KOSHI", "MOMO_R", "HIZA_R", "ASHI_R", "MOMO_L", "HIZA_L", "ASHI_L" 
    };
    private boolean textured;

    /**
     * Scratch 4x4 matrix shared by every instance and reused on every applyPose call.
     */
    private static int[] matrixBuffer = new int[16];

    public CharacterFigures() {
        figures = new Figure[partCount];
        layouts = new FigureLayout[partCount];
        transforms = new AffineTrans[partCount];
    }

    public final boolean isTextured() {
        return textured;
    }

    /**
     * Returns false and prints the stack trace if the texture or any figure fails to load. The
     * textured argument is only recorded for isTextured, since the texture is loaded either way; a
     * libraryIndex outside 0–7 leaves mbac null for every part.
     */
    public final boolean loadModels(int libraryIndex, boolean textured) {
        this.textured = textured;
        
        Texture texture = null;
        try {
            byte[] bmp = PakLoader.loadResource(131083);
            texture = new Texture(bmp,true);
        }catch(Exception e) {
            System.out.println("error loading .bmp texture");
            e.printStackTrace();
            return false;
        }
        PakLoader.openPak(libraryIndex + 3);
        try {
        	for(int i = 0; i < figures.length; ++i) {
        		byte[] mbac = null;
                switch(libraryIndex) {
                case 0:
                	mbac = PakLoader.loadByName(partNames[i] + "_AKIRA1.mbac");
                	break;
                case 1:
                	mbac = PakLoader.loadByName(partNames[i] + "_KAGE1.mbac");
                	break;
                case 2:
                	mbac = PakLoader.loadByName(partNames[i] + "_JEFRY1.mbac");
                	break;
                case 3:
                	mbac = PakLoader.loadByName(partNames[i] + "_WOLF1.mbac");
                	break;
                case 4:
                	mbac = PakLoader.loadByName(partNames[i] + "_JACKEY1.mbac");
                	break;
                case 5:
                	mbac = PakLoader.loadByName(partNames[i] + "_SARA1.mbac");
                	break;
                case 6:
                	mbac = PakLoader.loadByName(partNames[i] + "_LAU1.mbac");
                	break;
                case 7:
                	mbac = PakLoader.loadByName(partNames[i] + "_PAI1.mbac");
                	break;
                default:
                	break;
                }
                figures[i] = new Figure(mbac);
                if(i == 2) {
                    figures[i].setTexture(texture);
                }
            }

        } catch(Exception e) {
            System.out.println("error loading .mbac");
            e.printStackTrace();
            return false;
        }
        // Done only after every figure has loaded; the layout centre is set to 88,110.
        for(int i = 0; i < partCount; i++) {
            layouts[i] = new FigureLayout();
            transforms[i] = new AffineTrans();
            (layouts[i]).setCenter(88, 110);
        }
        return true;
    }

    public final Figure[] getFigures() {
        return figures;
    }

    public final FigureLayout[] getLayouts() {
        return layouts;
    }

    public final void applyPose(AnimationPlayer skeleton) {
        // pose index skips one matrix before parts 5 and 7
        for(int i = 0, j = 0; i < partCount; i++, j++) {
            // Part to bone mapping: parts 0–4 use bones 0–4, parts 5–6 use bones 6–7, and parts
            // 7–13 use bones 9–15, so the skeleton needs at least 16 matrices.
            if(i == 5 || i == 7)
                j++;
            (layouts[i]).setPerspective(FigureRenderer.nearPlane, FigureRenderer.farPlane, FigureRenderer.perspectiveScale);
            // The twelve 3x4 entries are divided by 16 to match the 4096-based fixed point of the
            // fixed bottom row.
            matrixBuffer[0] = skeleton.boneMatrices[j][0] >> 4;
            matrixBuffer[1] = skeleton.boneMatrices[j][1] >> 4;
            matrixBuffer[2] = skeleton.boneMatrices[j][2] >> 4;
            matrixBuffer[3] = skeleton.boneMatrices[j][3] >> 4;
            matrixBuffer[4] = skeleton.boneMatrices[j][4] >> 4;
            matrixBuffer[5] = skeleton.boneMatrices[j][5] >> 4;
            matrixBuffer[6] = skeleton.boneMatrices[j][6] >> 4;
            matrixBuffer[7] = skeleton.boneMatrices[j][7] >> 4;
            matrixBuffer[8] = skeleton.boneMatrices[j][8] >> 4;
            matrixBuffer[9] = skeleton.boneMatrices[j][9] >> 4;
            matrixBuffer[10] = skeleton.boneMatrices[j][10] >> 4;
            matrixBuffer[11] = skeleton.boneMatrices[j][11] >> 4;
            matrixBuffer[12] = 0;
            matrixBuffer[13] = 0;
            matrixBuffer[14] = 0;
            matrixBuffer[15] = 4096;
            transforms[i].set(matrixBuffer);
            // The view transform is applied on the left, so each part's bone space is mapped into
            // view space before it is drawn.
            transforms[i].mul(FigureRenderer.viewTrans, transforms[i]);
            (layouts[i]).setAffineTrans(transforms[i]);
        }

    }


}
